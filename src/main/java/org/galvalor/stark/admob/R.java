package org.galvalor.stark.admob;

public final class R {

}

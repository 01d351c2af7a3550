package org.galvalor.stark.facebook;

public final class R {
}

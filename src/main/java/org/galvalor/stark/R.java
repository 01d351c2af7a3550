package org.galvalor.stark;

public final class R {
}

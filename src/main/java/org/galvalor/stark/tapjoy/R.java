package org.galvalor.stark.tapjoy;

public final class R {
}

package org.galvalor.stark.applovin;

public final class R {
}

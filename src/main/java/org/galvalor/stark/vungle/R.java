package org.galvalor.stark.vungle;

public final class R {
}

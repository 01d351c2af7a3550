package org.galvalor.stark.startapp;

public final class R {
    public R() {
    }
}

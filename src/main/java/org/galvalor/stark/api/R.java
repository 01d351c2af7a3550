package org.galvalor.stark.api;

public final class R {
}

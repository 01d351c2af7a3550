package org.galvalor.stark.unity;

public final class R {
}

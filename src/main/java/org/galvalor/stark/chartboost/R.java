package org.galvalor.stark.chartboost;

public final class R {
}

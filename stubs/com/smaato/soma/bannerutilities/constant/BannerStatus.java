// Stand-in for the Smaato SOMA SDK's load status.
package com.smaato.soma.bannerutilities.constant;

public enum BannerStatus {
    SUCCESS, ERROR
}

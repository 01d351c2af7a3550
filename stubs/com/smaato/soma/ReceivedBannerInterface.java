// Stand-in for the Smaato SOMA SDK's load result.
package com.smaato.soma;

import com.smaato.soma.bannerutilities.constant.BannerStatus;

public interface ReceivedBannerInterface {
    BannerStatus getStatus();

    ErrorCode getErrorCode();
}

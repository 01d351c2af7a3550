// Stand-in for the Smaato SOMA SDK (com.smaato.soma): the request settings of a banner or
// interstitial, and their request to the ad network service stand-in (adnetwork.Placements,
// network "smaato", placement = the adspace id). A publisher or adspace id of 0, or an adspace
// of another format, is unknown; an unlisted adspace has no ad.
package com.smaato.soma;

import android.content.Context;

import adnetwork.Placements;

public class AdSettings {
    private long publisherId;
    private long adspaceId;
    private AdDimension adDimension;

    public interface Result {
        void onServed(Placements.Placement placement);

        void onFailed(ErrorCode errorCode);
    }

    public void setPublisherId(long publisherId) {
        this.publisherId = publisherId;
    }

    public void setAdspaceId(long adspaceId) {
        this.adspaceId = adspaceId;
    }

    public void setAdDimension(AdDimension adDimension) {
        this.adDimension = adDimension;
    }

    public void request(Context context, String format, final Result result) {
        if (publisherId <= 0 || adspaceId <= 0) {
            result.onFailed(ErrorCode.UNKNOWN_PUBLISHER_OR_ADSPACE_ID);
            return;
        }
        Placements.request(context, "smaato", String.valueOf(adspaceId), format, new Placements.Callback() {
            @Override
            public void onServed(Placements.Placement placement) {
                result.onServed(placement);
            }

            @Override
            public void onFailed(boolean invalidRequest) {
                result.onFailed(invalidRequest ? ErrorCode.UNKNOWN_PUBLISHER_OR_ADSPACE_ID : ErrorCode.NO_AD_AVAILABLE);
            }
        });
    }
}

// Stand-in for the InMobi SDK's request status.
package com.inmobi.ads;

public class InMobiAdRequestStatus {
    private final StatusCode statusCode;

    public enum StatusCode {
        AD_ACTIVE, AD_NO_LONGER_AVAILABLE, EARLY_REFRESH_REQUEST, GDPR_COMPLIANCE_ENFORCED, INTERNAL_ERROR,
        MISSING_REQUIRED_DEPENDENCIES, NETWORK_UNREACHABLE, NO_FILL, REPETITIVE_LOAD, REQUEST_INVALID,
        REQUEST_PENDING, REQUEST_TIMED_OUT, SERVER_ERROR
    }

    public InMobiAdRequestStatus(StatusCode statusCode) {
        this.statusCode = statusCode;
    }

    public StatusCode getStatusCode() {
        return statusCode;
    }

    /**
     * The message is only the status code's name in this stub, where the InMobi SDK gives a
     * readable description of the failure.
     */
    public String getMessage() {
        return statusCode.name();
    }

    /**
     * The status a placement request answers with: the SDK must have started, the placement
     * must be listed (else no fill) and of the requested format.
     */
    static void request(android.content.Context context, long placementId, String format,
                        final Result result) {
        if (!com.inmobi.sdk.InMobiSdk.isStarted()) {
            result.onFailed(new InMobiAdRequestStatus(StatusCode.MISSING_REQUIRED_DEPENDENCIES));
            return;
        }
        adnetwork.Placements.request(context, "inmobi", String.valueOf(placementId), format,
                new adnetwork.Placements.Callback() {
                    @Override
                    public void onServed(adnetwork.Placements.Placement placement) {
                        result.onServed(placement);
                    }

                    @Override
                    public void onFailed(boolean invalidRequest) {
                        result.onFailed(new InMobiAdRequestStatus(invalidRequest ? StatusCode.REQUEST_INVALID : StatusCode.NO_FILL));
                    }
                });
    }

    interface Result {
        void onServed(adnetwork.Placements.Placement placement);

        void onFailed(InMobiAdRequestStatus status);
    }
}

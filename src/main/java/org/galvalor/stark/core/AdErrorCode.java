/*
 * Result codes whose code strings are grouped by leading digit: 1xxx general failures, 2xxx source
 * and network failures, 3xxx native ads and images, 4xxx cache, loader and SDK state, and 5xxx
 * strategy and offer updates.
 */
package org.galvalor.stark.core;

/**
 * Result codes of ad loading and showing. code is the short text sent as result_code_s in the
 * events; message is the readable text.
 */
public enum AdErrorCode {
    /**
     * This is the only code without four digits; "0" marks success.
     */
    RESULT_0K("0", "OK"),
    UNSPECIFIED("1000", "Unspecified error"),
    INTERNAL_ERROR("1001", "Internal error"),
    CONNECTION_ERROR("1002", "Connection error"),
    SERVER_ERROR("1003", "Server error"),
    CONTEXT_ERROR("1004", "Context error"),
    INVALID_ARGUMENT("1005", "Invalid argument"),
    /**
     * Source and network failures start at 2001; no value uses 2000.
     */
    NETWORK_NO_FILL("2001", "No fill"),
    NETWORK_TIMEOUT("2002", "Network timeout"),
    NETWORK_INVALID_PARAMETER("2003", "Invalid network parameter"),
    NETWORK_INVALID_REQUEST("2004", "Invalid network request"),
    NETWORK_RETURN_NULL_RESULT("2005", "Network returned a null result"),
    AD_SOURCE_NOT_INIT("2006", "Ad source not initialized"),
    NO_APPKEY("2007", "No app key"),
    LOAD_TOO_FREQUENTLY("2008", "Load too frequently"),
    SOURCE_IN_INTERVAL_LIMIT("2009", "Source in interval limit"),
    SOURCE_IN_TOO_FREQUENT_PROTECTION("2010", "Source in too frequent protection"),
    MEDIATION_INTERNAL_ERROR("2011", "Mediation internal error"),
    INIT_SANITY_CHECK_FAIL("2012", "Init sanity check failed"),
    GDPR_COMPLIANCE_ENFORCED("2013", "GDPR compliance enforced"),
    FILE_IO_ERROR("2014", "File IO error"),
    DEVICE_ID_ERROR("2015", "Device id error"),
    AD_BLOCKER_DETECTED("2016", "Ad blocker detected"),
    VIDEO_PLAYER_ERROR("2017", "Video player error"),
    SHOW_ERROR("2018", "Show error"),
    AD_EXPIRED("2019", "Ad expired"),
    AD_ACTIVED("2020", "Ad already active"),
    NATIVE_ADAPTER_NOT_FOUND("3001", "Native adapter not found"),
    NATIVE_RENDERER_CONFIGURATION_ERROR("3002", "Native renderer configuration error"),
    NATIVE_AD_STATIC_ERROR("3003", "Native static ad error"),
    IMAGE_DOWNLOAD_FAILURE("3004", "Image download failure"),
    IMAGE_URL_EMPTY("3005", "Image url empty"),
    ALREADY_CACHE_AD_TYPE("4001", "Ad of this type already cached"),
    LOADER_CANCEL("4002", "Loader cancelled"),
    STARK_SDK_NOT_INIT("4003", "Stark SDK not initialized"),
    /**
     * The 5xxx codes cover strategy and offer updates; 5003 and 5004 give the reason a 5002 offer
     * update failed.
     */
    UPDATE_STRATEGY_FAIL("5001", "Update strategy failed"),
    UPDATE_OFFER_FAIL("5002", "Update offer failed"),
    UPDATE_OFFER_FAIL_INVALID("5003", "Update offer failed: invalid"),
    UPDATE_OFFER_FAIL_EXPIRED("5004", "Update offer failed: expired");

    /**
     * Codes are kept as strings, so compare them with equals rather than as numbers; every value
     * in this enum has its own code.
     */
    public final String code;
    public final String message;

    AdErrorCode(String code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        // Joins code and message with a colon, so NETWORK_NO_FILL prints as "2001:No fill".
        return code + ":" + message;
    }
}

/*
 * Connects the mediation adapter interface to the InMobi SDK for rewarded video, interstitial and
 * banner ads. Each public entry point checks the listener and config on the calling thread and
 * reads the numeric placementId from the JSON config. It then posts the SDK work to the main
 * looper, so it returns before that work runs. Three concurrent maps keyed by placement id hold
 * the InMobi ad objects, so that later load, show, readiness and reload calls find the object
 * built during init or banner load. Per-placement inner listener classes turn InMobi callbacks
 * into smash listener calls, and consent given before the SDK starts is stored and passed to
 * InMobiSdk.init.
 */
package com.ironsource.adapters.inmobi;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.BannerAdEventListener;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.inmobi.sdk.InMobiSdk;
import com.ironsource.mediationsdk.AbstractAdapter;
import com.ironsource.mediationsdk.AdapterUtils;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IntegrationData;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLogger.IronSourceTag;
import com.ironsource.mediationsdk.logger.IronSourceLoggerManager;
import com.ironsource.mediationsdk.sdk.BannerSmashListener;
import com.ironsource.mediationsdk.sdk.InterstitialSmashListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoSmashListener;
import com.ironsource.mediationsdk.utils.ErrorBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ExceptionLogger;

/**
 * The constructor is private, so instances come only from startAdapter. One instance keeps the ad
 * objects for all three ad types, and its synchronized public methods share this instance's lock.
 */
public class InMobiAdapter extends AbstractAdapter {

    /**
     * Reported by getVersion and getIntegrationData, and sent to InMobi as the tp-ver extra on
     * every ad object through getExtrasMap.
     */
    private static final String VERSION = "4.3.1";
    private static final String GitHash = "8ecb397f7";

    // private members
    private Boolean mAlreadyInitiated = false;
    /**
     * Config key for the InMobi account; an empty value makes every init method fail before the
     * SDK is touched.
     */
    private final String ACCOUNT_ID = "accountId";
    /**
     * Config key for the placement; it is read both as a string for validation and logging and as
     * a long for the map keys.
     */
    private final String PLACEMENT_ID = "placementId";
    /**
     * Holds "true" or "false" from setConsent and stays null until then; getConsentObject leaves
     * the consent key out while it is null or empty.
     */
    private String mConsentCollectingUserData;
    /**
     * Filled by the posted runnable in initRewardedVideo. A later init for the same id replaces
     * the entry, and nothing here removes rewarded or interstitial entries.
     */
    private ConcurrentHashMap<Long, InMobiInterstitial> mPlacementToRvAd;
    /**
     * Filled by initInterstitial's runnable and read by loadInterstitial, showInterstitial and
     * isInterstitialReady.
     */
    private ConcurrentHashMap<Long, InMobiInterstitial> mPlacementToIsAd;
    /**
     * Filled by loadBanner just before load, read by reloadBanner and emptied per placement by
     * destroyBanner.
     */
    private ConcurrentHashMap<Long, InMobiBanner> mPlacementToBnAd;

    /**
     * Creates the maps up front so every lookup method can rely on them being non-null.
     */
    private InMobiAdapter(String providerName) {
        super(providerName);
        mPlacementToRvAd = new ConcurrentHashMap<>();
        mPlacementToIsAd = new ConcurrentHashMap<>();
        mPlacementToBnAd = new ConcurrentHashMap<>();
    }

    /**
     * Adapter static methods
     */
    public static String getAdapterSDKVersion() {
        // Any exception from the SDK becomes null, so callers get null instead of an exception.
        try {
            return InMobiSdk.getVersion();
        } catch (Exception e) {
            return null;
        }
    }

    public static InMobiAdapter startAdapter(String providerName) {
        return new InMobiAdapter(providerName);
    }

    /**
     * Describes what the host app needs: the InMobi ad activity declared and the Picasso library
     * present as an external dependency.
     */
    public static IntegrationData getIntegrationData(Activity activity) {
        IntegrationData integrationData = new IntegrationData("InMobi", VERSION);
        integrationData.activities = new String[]{"com.inmobi.rendering.InMobiAdActivity"};
        integrationData.externalLibs = new ArrayList<>();
        integrationData.externalLibs.add(new Pair<>("com.squareup.picasso.Picasso", "picasso:2.5.2"));
        return integrationData;
    }

    /**
     * Builds a fresh object on each call. Until setConsent runs it is empty. A JSONException is
     * only logged, and the object is still returned.
     */
    private JSONObject getConsentObject() {
        JSONObject consent = new JSONObject();
        try {
            if (!TextUtils.isEmpty(mConsentCollectingUserData))
                consent.put("gdpr_consent_available", mConsentCollectingUserData);
        } catch (JSONException e) {
            ExceptionLogger.log(e);
        }
        return consent;
    }

    /**
     * Turns the mediation banner size into InMobi dp dimensions. For example, SMART gives 728x90
     * on a large screen and 320x50 otherwise, and RECTANGLE gives 300x250. BANNER and LARGE both
     * give 320x50, and CUSTOM copies the requested width and height. Any other description returns
     * null, which loadBanner reports as an unsupported size.
     */
    private Size getDPSize(ISBannerSize size, boolean isLargeScreen) {
        Size dpSize;
        switch (size.getDescription()) {
            case "SMART":
                dpSize = isLargeScreen ? new Size(728, 90) : new Size(320, 50); break;

            case "BANNER":
            case "LARGE":
                dpSize = new Size(320, 50); break;

            case "RECTANGLE":
                dpSize = new Size(300, 250); break;

            case "CUSTOM":
                dpSize = new Size(size.getWidth(), size.getHeight()); break;

            default:
                dpSize = null;
        }
        return dpSize;
    }

    /**
     * A new map is built per call and attached to every ad object through setExtras.
     */
    private Map<String, String> getExtrasMap() {
        Map<String, String> extras = new HashMap<>();
        extras.put("tp", "c_supersonic");
        extras.put("tp-ver", getVersion());
        return extras;
    }

    /**
     * Guarded by the flag, so InMobiSdk.init runs once per adapter instance. A later call with a
     * different accountId is ignored. It is called from the posted runnables of the three init
     * methods, so it runs on the main thread before any ad object is created.
     */
    private synchronized void init(final Activity activity, final String accountId) {
        if (!mAlreadyInitiated) {
            InMobiSdk.init(activity, accountId, getConsentObject());
            boolean consent;
            try {
                // NoSuchMethodError is caught so that a mediation core without this method leaves
                // SDK logging off instead of crashing init.
                consent = isAdaptersDebugEnabled();
            } catch (NoSuchMethodError e) {
                consent = false;
            }
            if (consent)
                InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);
            else
                InMobiSdk.setLogLevel(InMobiSdk.LogLevel.NONE);
            // Set only after init, so from then on setConsent pushes consent through
            // updateGDPRConsent instead of waiting for init.
            mAlreadyInitiated = true;
        }
    }

    /**
     * Returns true only when the whole string parses as a long. For example, "1234" passes, but
     * "12a", an empty string (what optString gives for a missing key) and values beyond the long
     * range fail.
     */
    private boolean isValidPlacementId(String placementId) {
        boolean result = false;
        try {
            Long.parseLong(placementId);
            return true;
        } catch (Exception e) {
            return result;
        }
    }

    /**
     * Info-level log (level 1) of an API call or callback; the Long argument comes from optLong,
     * so it is never null here.
     */
    private synchronized void logAdapter(String functionName, Long placementId) {
        IronSourceLoggerManager.getLogger().log(IronSourceTag.ADAPTER_API,
                getProviderName() + " " + functionName + " <" + placementId.toString() + ">",
                1);
    }

    private synchronized void logAdapter(final String functionName, final String error) {
        IronSourceLoggerManager.getLogger().log(IronSourceTag.ADAPTER_API, getProviderName() + " " + functionName + " <" + error + ">", 1);
    }

    /**
     * Error-level log (level 3) used by the init methods when validation fails.
     */
    private synchronized void logISError(String text, String error) {
        IronSourceLoggerManager.getLogger().log(IronSourceTag.INTERNAL, getProviderName() + " " + text + " <" + error + ">", 3);
    }

    /**
     * InMobi Specific Functions
     */
    @Override
    public String getVersion() {
        return VERSION;
    }

    @Override
    public String getCoreSDKVersion() {
        // Unlike getAdapterSDKVersion, an exception from the SDK propagates to the caller.
        return InMobiSdk.getVersion();
    }

    /**
     ********* RV API *******************
     */
    @Override
    public synchronized void initRewardedVideo(final Activity activity, final String appKey, final String userId,
                                               final JSONObject config, final RewardedVideoSmashListener listener) {
        // Checks run in order: listener, placement id, then account id. With a null listener
        // nothing can be told, so it only logs.
        logAdapter("initRewardedVideo", config.optString(PLACEMENT_ID));
        if (listener == null) {
            logISError("initRewardedVideo failed: null listener", config.optString(PLACEMENT_ID));
            return;
        } else if (!isValidPlacementId(config.optString(PLACEMENT_ID))) {
            logISError("initRewardedVideo filed: invalid placement ID", config.optString(PLACEMENT_ID));
            // For rewarded video, bad config is reported as availability false, not as an init
            // failure.
            listener.onRewardedVideoAvailabilityChanged(false);
            return;
        } else if (TextUtils.isEmpty(config.optString(ACCOUNT_ID))) {
            logISError("initRewardedVideo failed: empty account ID ", config.optString(PLACEMENT_ID));
            listener.onRewardedVideoAvailabilityChanged(false);
            return;
        }
        // This is safe to read as a long only after isValidPlacementId has accepted the string
        // form.
        final Long placementId = config.optLong(PLACEMENT_ID);

        // SDK init and ad creation run on the main thread, so this method returns before either
        // has happened.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                synchronized (this) {
                    init(activity, config.optString(ACCOUNT_ID));
                    Map<String, String> extras = getExtrasMap();

                    // A new ad object is built per init call, each with its own listener bound to
                    // this placement and smash listener.
                    InMobiInterstitial inMobiRewardedVideo = new InMobiInterstitial(activity, config.optLong(PLACEMENT_ID), new InMobiRewardedVideoListener(placementId, listener));
                    inMobiRewardedVideo.setExtras(extras);
                    mPlacementToRvAd.put(placementId, inMobiRewardedVideo);
                    // Loads right away, so the first availability change comes from
                    // InMobiRewardedVideoListener without a separate fetch call.
                    inMobiRewardedVideo.load();
                }
            }
        });
    }

    @Override
    public synchronized void fetchRewardedVideo(JSONObject config) {
        // An unknown or never-initialized placement returns with no callback at all.
        logAdapter("fetchRewardedVideo", config.optString(PLACEMENT_ID));
        final Long placementId = config.optLong(PLACEMENT_ID);
        if (!mPlacementToRvAd.containsKey(placementId)) {
            return;
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                synchronized (this) {
                    // The map is read again on the main thread, when the runnable runs, and not
                    // when it was posted.
                    mPlacementToRvAd.get(placementId).load();
                }
            }
        });
    }

    @Override
    public synchronized boolean isRewardedVideoAvailable(JSONObject config) {
        Long placementId = config.optLong(PLACEMENT_ID);
        // Both conditions must hold; a registered ad that has not finished loading counts as
        // unavailable.
        return mPlacementToRvAd.containsKey(placementId) && mPlacementToRvAd.get(placementId).isReady();
    }

    @Override
    public synchronized void showRewardedVideo(final JSONObject config, final RewardedVideoSmashListener listener) {
        Long placementId = config.optLong(PLACEMENT_ID);
        final InMobiInterstitial inMobiRewardedVideo = mPlacementToRvAd.get(placementId);
        // A missing or unready ad is reported as a show failure followed by availability false.
        // With a null listener it returns silently.
        if (inMobiRewardedVideo == null || !inMobiRewardedVideo.isReady()) {
            if (listener != null) {
                listener.onRewardedVideoAdShowFailed(ErrorBuilder.buildNoAdsToShowError("Rewarded Video"));
                listener.onRewardedVideoAvailabilityChanged(false);
            }
            return;
        }

        // show() is posted, so any display outcome arrives later through the rewarded listener
        // callbacks.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                synchronized (this) {
                    inMobiRewardedVideo.show();
                }
            }
        });
    }

    /**
     ********* IS API *******************
     */
    @Override
    public synchronized void initInterstitial(final Activity activity, final String appKey, final String userId,
                                              final JSONObject config, final InterstitialSmashListener listener) {
        // Same validation order as rewarded video, but failures here go to
        // onInterstitialInitFailed.
        logAdapter("initInterstitial", config.optString(PLACEMENT_ID));
        if (listener == null) {
            logISError("initInterstitial failed: null listener", config.optString(PLACEMENT_ID));
            return;
        } else if (!isValidPlacementId(config.optString(PLACEMENT_ID))) {
            logISError("initInterstitial filed: invalid placement ID", config.optString(PLACEMENT_ID));
            listener.onInterstitialInitFailed(ErrorBuilder.buildInitFailedError("Invalid placement Id", "Interstitial"));
            return;
        } else if (TextUtils.isEmpty(config.optString(ACCOUNT_ID))) {
            logISError("initInterstitial failed: empty account ID ", config.optString(PLACEMENT_ID));
            listener.onInterstitialInitFailed(ErrorBuilder.buildInitFailedError(" Empty account ID", "Interstitial"));
            return;
        }
        final Long placementId = config.optLong(PLACEMENT_ID);

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                synchronized (this) {
                    init(activity, config.optString(ACCOUNT_ID));
                    Map<String, String> extras = getExtrasMap();
                    InMobiInterstitial inMobiInterstitial = new InMobiInterstitial(activity, config.optLong(PLACEMENT_ID), new InMobiInterstitialListener(placementId, listener));
                    inMobiInterstitial.setExtras(extras);
                    mPlacementToIsAd.put(placementId, inMobiInterstitial);
                    // Success is reported only after the ad object is in the map, and no load
                    // starts here; loadInterstitial must be called next.
                    listener.onInterstitialInitSuccess();
                }
            }
        });
    }

    @Override
    public synchronized void loadInterstitial(final JSONObject config, InterstitialSmashListener listener) {
        // retrieve the ISAd
        Long placementId = config.optLong(PLACEMENT_ID);
        // This is null if initInterstitial was never called for this id or its posted runnable has
        // not run yet.
        final InMobiInterstitial inMobiInterstitial = mPlacementToIsAd.get(placementId);
        if (inMobiInterstitial == null) {
            listener.onInterstitialAdLoadFailed(ErrorBuilder.buildLoadFailedError("null InMobi ad"));
            return;
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                // The load result reaches the mediation layer through InMobiInterstitialListener's
                // onAdLoadSucceeded or onAdLoadFailed.
                inMobiInterstitial.load();
            }
        });
    }

    @Override
    public synchronized void showInterstitial(JSONObject config, InterstitialSmashListener listener) {
        // retrieve the loaded ISAd
        Long placementId = config.optLong(PLACEMENT_ID);
        final InMobiInterstitial inMobiInterstitial = mPlacementToIsAd.get(placementId);
        // A null listener skips the failure callback, but the method still returns without
        // showing.
        if (inMobiInterstitial == null || !inMobiInterstitial.isReady()) {
            if (listener != null)
                listener.onInterstitialAdShowFailed(ErrorBuilder.buildNoAdsToShowError("Interstitial"));
            return;
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                inMobiInterstitial.show();
            }
        });
    }

    @Override
    public synchronized boolean isInterstitialReady(JSONObject config) {
        // retrieve the loaded ISAd
        Long placementId = config.optLong(PLACEMENT_ID);
        InMobiInterstitial inMobiInterstitial = mPlacementToIsAd.get(placementId);
        // Reports ready only for a registered ad whose isReady() is true at the moment of the
        // call.
        return (inMobiInterstitial != null && inMobiInterstitial.isReady());
    }

    /**
     ********* BN API *******************
     */
    @Override
    public synchronized void initBanners(final Activity activity, final String appKey, final String userId,
                                         final JSONObject config, final BannerSmashListener listener) {
        // Banner init only starts the SDK; banner objects are created later, per load, in
        // loadBanner.
        logAdapter("initBanners", config.optString(PLACEMENT_ID));
        if (listener == null) {
            IronSourceLoggerManager.getLogger().log(IronSourceTag.INTERNAL,getProviderName() + " initBanners listener == null", 3);
            return;
        } else if (!isValidPlacementId(config.optString(PLACEMENT_ID))) {
            logISError("initBanners filed: invalid placement ID", config.optString(PLACEMENT_ID));
            // A non-numeric placement id fails with this fixed code and message; an empty account
            // id fails with a generic error just below.
            listener.onBannerInitFailed(new IronSourceError(505, "placementId value must be numeric"));
            return;
        } else if (TextUtils.isEmpty(config.optString(ACCOUNT_ID))) {
            listener.onBannerInitFailed(ErrorBuilder.buildInitFailedError("Missing params", "Banner"));
            return;
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                synchronized (this) {
                    init(activity, config.optString(ACCOUNT_ID));
                    // Success is reported on the main thread after init has run.
                    listener.onBannerInitSuccess();
                }
            }
        });
    }

    @Override
    public synchronized void loadBanner(final IronSourceBannerLayout banner, final JSONObject config, final BannerSmashListener listener) {
        // With no listener, nothing can be reported, so it logs and stops.
        if (listener == null) {
            IronSourceLoggerManager.getLogger().log(IronSourceTag.INTERNAL,"InMobi loadBanner listener == null", 3);
            return;
        }
        if (banner == null) {
            IronSourceLoggerManager.getLogger().log(IronSourceTag.INTERNAL,"InMobi loadBanner banner == null", 3);
            listener.onBannerAdLoadFailed(ErrorBuilder.buildNoConfigurationAvailableError("bannerLayout is null"));
            return;
        }

        final Activity activity = banner.getActivity();
        // The size is resolved on the calling thread, so an unsupported size fails at once without
        // posting any work.
        final Size dpSize = getDPSize(banner.getSize(), AdapterUtils.isLargeScreen(activity));
        if (dpSize == null) {
            listener.onBannerAdLoadFailed(ErrorBuilder.unsupportedBannerSize("InMobi"));
            return;
        }

        // View creation and load run on the main thread; any exception inside becomes
        // onBannerAdLoadFailed with the exception message.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                try {
                    // The layout params get pixel values from AdapterUtils.dpToPixels, while
                    // setBannerSize further down takes the raw dp values.
                    int width = AdapterUtils.dpToPixels(activity, dpSize.getWidth());
                    int height = AdapterUtils.dpToPixels(activity, dpSize.getHeight());
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
                    layoutParams.gravity = Gravity.CENTER;
                    InMobiBanner inMobiBanner = new InMobiBanner(activity, config.optLong(PLACEMENT_ID));
                    Map<String, String> extras = getExtrasMap();
                    inMobiBanner.setExtras(extras);
                    // The listener carries the centered layout params so that onAdLoadSucceeded
                    // can pass them along with the banner view.
                    inMobiBanner.setListener(new InMobiBannerListener(config.optLong(PLACEMENT_ID), listener, layoutParams));
                    inMobiBanner.setBannerSize(dpSize.getWidth(), dpSize.getHeight());
                    // The banner is registered before load so that reloadBanner can find it. It
                    // replaces any earlier banner for the same placement.
                    mPlacementToBnAd.put(config.optLong(PLACEMENT_ID), inMobiBanner);
                    inMobiBanner.load();
                } catch (Exception e) {
                    IronSourceError error = ErrorBuilder.buildLoadFailedError("InMobiAdapter loadBanner exception " + e.getMessage());
                    listener.onBannerAdLoadFailed(error);
                }
            }
        });
    }

    @Override
    public synchronized void reloadBanner(final JSONObject config) {
        // An id with no loaded banner returns without a callback.
        final Long placementId = config.optLong(PLACEMENT_ID);
        logAdapter("reloadBanner", placementId);
        if (!mPlacementToBnAd.containsKey(placementId))
            return;

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                // The map is read again here, and null is checked, because destroyBanner may
                // remove the entry between the post and the run.
                InMobiBanner inMobiBanner = mPlacementToBnAd.get(placementId);
                if (inMobiBanner != null)
                    inMobiBanner.load();
            }
        });
    }

    @Override
    public synchronized void destroyBanner(JSONObject config) {
        Long placementId = config.optLong(PLACEMENT_ID);
        // Only drops the map entry, so later reloadBanner calls for this id do nothing. The view
        // itself is not touched here.
        mPlacementToBnAd.remove(placementId);
    }

    /**
     * InMobi SDK init API for agreement / age restricted user
     */
    @Override
    protected synchronized void setConsent(boolean consent) {
        // The value is stored for the first InMobiSdk.init. If the SDK has already started, it is
        // pushed at once.
        mConsentCollectingUserData = Boolean.toString(consent);
        if (mAlreadyInitiated)
            InMobiSdk.updateGDPRConsent(getConsentObject());
    }

    @Override
    public synchronized void setAge(int age) {
        // The age is passed straight to the SDK; there is no range check here.
        InMobiSdk.setAge(age);
    }

    @Override
    public synchronized void setGender(String gender) {
        // Matching ignores case. Any other value, including null, sets nothing and leaves any
        // earlier gender in place.
        if ("male".equalsIgnoreCase(gender))
            InMobiSdk.setGender(InMobiSdk.Gender.MALE);
        else if ("female".equalsIgnoreCase(gender))
            InMobiSdk.setGender(InMobiSdk.Gender.FEMALE);
    }

    /**
     * Listeners, each RV, IS, and BN instance have it's own listener for callbacks.
     */
    private class InMobiBannerListener extends BannerAdEventListener {
        /**
         * Built in loadBanner and handed back with the view on a successful load.
         */
        private final FrameLayout.LayoutParams mLayoutParams;
        private final Long mPlacementId;
        private final BannerSmashListener mListener;

        private InMobiBannerListener(Long placementId, BannerSmashListener listener, FrameLayout.LayoutParams layoutParams) {
            mLayoutParams = layoutParams;
            mPlacementId = placementId;
            mListener = listener;
        }

        @Override
        public void onAdLoadFailed(InMobiBanner banner, InMobiAdRequestStatus status) {

            // The failure is logged at info level, and the same text with InMobi's status message
            // becomes the load-failed error.
            String description = getProviderName() + " banner, onAdLoadFailed placementID <" + mPlacementId + "> with error: " + status.getMessage();
            IronSourceLoggerManager.getLogger().log(IronSourceTag.INTERNAL, description, 1);
            IronSourceError error = ErrorBuilder.buildLoadFailedError(description);
            mListener.onBannerAdLoadFailed(error);
        }

        @Override
        public void onAdLoadSucceeded(final InMobiBanner inMobiBanner) {
            logAdapter("banner onAdLoadSucceeded", mPlacementId);
            // Hands the InMobi banner view and its centered layout params to the mediation layer,
            // which places them in the banner layout.
            mListener.onBannerAdLoaded(inMobiBanner, mLayoutParams);
        }

        @Override
        public void onAdDisplayed(InMobiBanner inMobiBanner) {
            // Display is only logged; the smash listener gets no callback for it.
            logAdapter("banner onAdDisplayed", mPlacementId);
        }

        @Override
        public void onAdClicked(InMobiBanner inMobiBanner, Map<Object, Object> map) {
            logAdapter("banner onAdClicked", mPlacementId);
            mListener.onBannerAdClicked();
        }

        @Override
        public void onUserLeftApplication(InMobiBanner inMobiBanner) {
            logAdapter("banner onUserLeftApplication", mPlacementId);
            mListener.onBannerAdLeftApplication();
        }
    }

    /**
     * Maps InMobi interstitial events for one placement onto the interstitial smash listener it
     * was built with.
     */
    private class InMobiInterstitialListener extends InterstitialAdEventListener {
        private final InterstitialSmashListener mListener;
        private final Long mPlacementId;

        private InMobiInterstitialListener(Long placementId, InterstitialSmashListener listener) {
            mPlacementId = placementId;
            mListener = listener;
        }

        @Override
        public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
            logAdapter("onAdLoadSucceeded", mPlacementId);
            mListener.onInterstitialAdReady();
        }

        /**
         * Ignored; readiness is reported only from onAdLoadSucceeded.
         */
        @Override
        public void onAdReceived(InMobiInterstitial inMobiInterstitial) {

        }

        @Override
        public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus status) {
            logAdapter("onAdLoadFailed", mPlacementId);
            mListener.onInterstitialAdLoadFailed(ErrorBuilder.buildLoadFailedError(status.getMessage()));
        }

        @Override
        public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {
            logAdapter("onAdDisplayed", mPlacementId);
            // A single display event is reported as opened and then as show succeeded, in that
            // order.
            mListener.onInterstitialAdOpened();
            mListener.onInterstitialAdShowSucceeded();

        }

        @Override
        public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
            logAdapter("onAdDismissed", mPlacementId);
            mListener.onInterstitialAdClosed();
        }

        @Override
        public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {
            logAdapter("onAdDisplayFailed", mPlacementId);
            // Display failure reuses the same no-ads error that showInterstitial sends for an
            // unready ad.
            mListener.onInterstitialAdShowFailed(ErrorBuilder.buildNoAdsToShowError("Interstitial"));
        }

        @Override
        public void onAdClicked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
            logAdapter("onAdClicked", mPlacementId);
            mListener.onInterstitialAdClicked();
        }

        @Override
        public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {

        }

        /**
         * Rewards are ignored for interstitials; only the rewarded video listener acts on them.
         */
        @Override
        public void onRewardsUnlocked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {

        }

        @Override
        public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
            logAdapter("onUserLeftApplication", mPlacementId);
        }

    }

    /**
     * Maps InMobi events for one rewarded placement onto availability, open, close, click and
     * reward callbacks.
     */
    private class InMobiRewardedVideoListener extends InterstitialAdEventListener {
        private Long mPlacementId;
        private RewardedVideoSmashListener mListener;

        private InMobiRewardedVideoListener(Long placementId, RewardedVideoSmashListener listener) {
            mPlacementId = placementId;
            mListener = listener;
        }

        @Override
        public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
            logAdapter("onAdLoadSucceeded", mPlacementId);
            // A load outcome shows up only as an availability change, true here and false on
            // failure.
            mListener.onRewardedVideoAvailabilityChanged(true);
        }

        @Override
        public void onAdReceived(InMobiInterstitial inMobiInterstitial) {

        }

        @Override
        public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
            logAdapter("onAdLoadFailed", mPlacementId);
            mListener.onRewardedVideoAvailabilityChanged(false);
        }

        @Override
        public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {
            logAdapter("onAdDisplayed", mPlacementId);
            mListener.onRewardedVideoAdOpened();
        }

        @Override
        public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
            logAdapter("onAdDismissed", mPlacementId);
            mListener.onRewardedVideoAdClosed();
        }

        @Override
        public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {
            logAdapter("onAdDisplayFailed", mPlacementId);
            // Mirrors showRewardedVideo's failure path: a show failure followed by availability
            // false.
            mListener.onRewardedVideoAdShowFailed(ErrorBuilder.buildNoAdsToShowError("Rewarded Video"));
            mListener.onRewardedVideoAvailabilityChanged(false);
        }

        @Override
        public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {

        }

        @Override
        public void onAdClicked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
            logAdapter("onAdClicked", mPlacementId);
            mListener.onRewardedVideoAdClicked();
        }

        @Override
        public void onRewardsUnlocked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
            logAdapter("onRewardsUnlocked", mPlacementId);
            // Unlocked rewards are forwarded as a single rewarded callback; the reward map is not
            // read.
            mListener.onRewardedVideoAdRewarded();
        }

        @Override
        public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
            logAdapter("onUserLeftApplication", mPlacementId);
        }

    }

    /**
     * Banner width and height in dp
     */
    private class Size {
        /**
         * Dimensions in dp, as produced by getDPSize. They are converted to pixels only for the
         * layout params.
         */
        private int mWidth;
        private int mHeight;

        private Size(int width, int height) {
            this.mWidth = width;
            this.mHeight = height;
        }

        int getHeight() {
            return mHeight;
        }

        int getWidth() {
            return mWidth;
        }
    }
}

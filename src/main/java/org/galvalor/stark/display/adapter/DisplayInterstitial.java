/*
 * Adapts an interstitial from the io.display.sdk classes to the Stark BaseCustomNetWork contract.
 * loadAd builds a DisplaynterstitialAd and calls load(). Its onStarkAdLoad override either goes
 * straight to requestAd, or first checks the app key and main activity, saves a consent status,
 * and registers an SdkInitListener whose onInit calls requestAd. requestAd moves through
 * placement, request and provider callbacks until onLoaded stores the ad and calls succeed; each
 * failure on that path reports NETWORK_NO_FILL. show() later runs on the main thread and routes
 * click, close and shown events through adEventListener to the notify methods.
 */
package org.galvalor.stark.display.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import io.display.sdk.a;
import io.display.sdk.b;
import io.display.sdk.d;
import io.display.sdk.h;

import org.galvalor.stark.common.AppUtils;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.interstitial.BaseStaticInterstitialAd;
import org.galvalor.stark.core.interstitial.CustomEventInterstitialListener;
import org.galvalor.stark.core.interstitial.InterstitialRequestParameter;
import org.galvalor.stark.openapi.StarkAdType;
import org.galvalor.stark.openapi.StarkConsentSupport;
import org.galvalor.stark.openapi.StarkLifecycleManager;

import unnamed.AdListener2;
import unnamed.AdLoadListener;
import unnamed.AdRequestListener;
import unnamed.BaseAd2;
import unnamed.ConsentStatus;
import unnamed.GdprConsentSaver;
import unnamed.PlacementException;
import unnamed.SdkInitListener;

@SuppressLint("LongLogTag")
public class DisplayInterstitial extends BaseCustomNetWork<InterstitialRequestParameter, CustomEventInterstitialListener> {

    public static final boolean DEBUG = false;
    private static final String TAG = "Stark.DisplayInterstitial";

    /**
     * Meta-data key read through AppUtils.getMetaDataInt in onStarkAdLoad; the value found under
     * it is passed as the app key to d.c().a(activity, appKey).
     */
    private static final String APP_ID = "com.display.io.appkey";

    public DisplayInterstitial() {
        super();
    }

    /**
     * Holds only the ad from the most recent loadAd call; destroy() forwards to it and does
     * nothing before the first load.
     */
    private DisplaynterstitialAd displaynterstitialAd;
    private static String appId;

    @Override
    public void destroy() {
        if(displaynterstitialAd != null) {
            displaynterstitialAd.destroy();
        }
    }

    @Override
    public String getSourceTag() {
        return "dp";
    }

    @Override
    public String getSourceParseTag() {
        return "dp1";
    }

    @Override
    public void init(final Context context) {
        super.init(context);
    }

    @Override
    public boolean isSupport() {
        try {
            // Support means the class io.display.sdk.d can be loaded by name; any Throwable, such
            // as a missing class, yields false.
            Class.forName("io.display.sdk.d");
            return true;
        }catch (Throwable e) {
        }
        return  false;
    }

    @Override
    public void loadAd(Context context, InterstitialRequestParameter interstitialRequestParameter, CustomEventInterstitialListener customEventInterstitialListener) {
        // Each call replaces the held ad without destroying the previous one, so destroy() reaches
        // only the latest.
        displaynterstitialAd = new DisplaynterstitialAd(context,interstitialRequestParameter,customEventInterstitialListener);
        displaynterstitialAd.load();
    }


    /**
     * Serves as its own content type: succeed is given the wrapper itself, and onStarkAdSucceed
     * answers with this.
     */
    static class DisplaynterstitialAd extends BaseStaticInterstitialAd<DisplaynterstitialAd>{

        private b adRequest;
        private a adProvider;
        /**
         * Set only in onLoaded; show() and isAdLoaded() both need it to be non-null and to report
         * isInterstitial().
         */
        private BaseAd2 ad;
        /**
         * Cleared at the start of each requestAd, so onShown calls notifyAdDisplayed at most once
         * per load, even if the ad raises onShown again.
         */
        private boolean isShowed;

        /**
         * Main-looper handler; show() posts through it so the ad is shown on the UI thread,
         * whatever thread calls show().
         */
        private Handler uiHandler = new Handler(Looper.getMainLooper());
        private Context mContext;
        private CustomEventInterstitialListener eventInterstitialListener;

        private String appId;

        public DisplaynterstitialAd(Context context, InterstitialRequestParameter interstitialRequestParameter, CustomEventInterstitialListener eventInterstitialListener) {
            super(context, interstitialRequestParameter, eventInterstitialListener);
            mContext = context;
            this.eventInterstitialListener = eventInterstitialListener;
        }

        public void requestAd(){
            isShowed = false;

            h placement;

            try {
                // A PlacementException for the placement ID ends the load as NETWORK_NO_FILL
                // before any request exists.
                placement = d.c().a(getPlacementID());
            } catch (PlacementException ex) {
                Log.e(getClass().getSimpleName(), ex.getLocalizedMessage());
                fail(AdErrorCode.NETWORK_NO_FILL);
                return;
            }

            // When placement.b() is true, placement.c() is tried first, with placement.a() as the
            // fallback if it throws PlacementException; otherwise placement.a() is used directly,
            // so each branch assigns adRequest.
            if (placement.b()) {
                try {
                    adRequest = placement.c();
                } catch (PlacementException e) {
                    adRequest = placement.a();
                }
            } else {
                adRequest = placement.a();
            }

            // The listener is attached before adRequest.a() is called, so any callback arising
            // from that call already finds it.
            adRequest.a(new AdRequestListener() {
                @Override
                public void onAdReceived(a adProvider) {
                    DisplaynterstitialAd.this.adProvider = adProvider;
                    // The provider gets its load listener before provider.a() is called. onLoaded
                    // then stores the ad and reports success with this wrapper, and a
                    // PlacementException from a() fails the load.
                    DisplaynterstitialAd.this.adProvider.a(new AdLoadListener() {
                        @Override
                        public void onFailedToLoad() {
                            fail(AdErrorCode.NETWORK_NO_FILL);
                        }

                        @Override
                        public void onLoaded(BaseAd2 ad2) {
                            ad = ad2;
                            succeed(DisplaynterstitialAd.this);
                        }
                    });
                    try {
                        DisplaynterstitialAd.this.adProvider.a();
                    } catch (PlacementException e) {
                        Log.e(getClass().getSimpleName(), "Loading Exception: " + e.getLocalizedMessage());
                        fail(AdErrorCode.NETWORK_NO_FILL);
                    }
                }


                @Override
                public void onNoAds() {
                    fail(AdErrorCode.NETWORK_NO_FILL);
                }
            });

            adRequest.a();
        }

        @Override
        public void show(){
            try {
                // Nothing is shown unless an ad loaded and is an interstitial. adEventListener is
                // attached right before show2, so events from this showing reach the notify
                // methods.
                uiHandler.post(new Runnable() {
                    public void run() {
                        if(ad != null && ad.isInterstitial()) {
                            ad.setListener(adEventListener);
                            ad.show2(mContext);
                        }
                    }
                });
            } catch (Exception ignore) {
            }
        }

        @Override
        public void onStarkAdLoad() {
            try{
                // When d.c().d() is true, the request starts at once. Otherwise the checks,
                // consent save and d.c().a(activity, appKey) run first, and requestAd waits for
                // onInit.
                if (d.c().d()) {
                    // Request an ad from DisplaySDK
                    requestAd();
                } else {
                    // The meta-data value is turned into a string. An empty result ends the load
                    // with NO_APPKEY, reported straight to the listener.
                    Object value = AppUtils.getMetaDataInt(mContext, APP_ID);
                    String appKey = value.toString();
                    if (TextUtils.isEmpty(appKey)) {
                        if (eventInterstitialListener != null) {
                            eventInterstitialListener.onAdFailed(AdErrorCode.NO_APPKEY);
                        }
                        return;
                    }

                    // The main activity from StarkLifecycleManager is passed to d.c().a below;
                    // when it is null, the load ends with CONTEXT_ERROR instead.
                    Activity activity = StarkLifecycleManager.getInstance(mContext).getMainActivity();
                    if(activity == null) {
                        if(eventInterstitialListener != null) {
                            eventInterstitialListener.onAdFailed(AdErrorCode.CONTEXT_ERROR);
                        }
                        return;
                    }

                    // Registered before d.c().a(activity, appKey) is called. onInit starts
                    // requestAd, and onInitError fails the load with AD_SOURCE_NOT_INIT.
                    d.c().a(new SdkInitListener() {
                        public void onInit() {
                            requestAd();
                        }

                        @Override
                        public void onInitError(String message) {
                            fail(AdErrorCode.AD_SOURCE_NOT_INIT);
                        }
                    });

                    // Consent follows StarkConsentSupport: true gives CONSENT_PERSONALIZED_ADS and
                    // false gives CONSENT_NON_PERSONALIZED_ADS. It is saved with the label GDPR
                    // and the current time in milliseconds, before the final call.
                    boolean mPersonalizedAdvertisingEnable = StarkConsentSupport.isPersonalizedAdEnable();
                    ConsentStatus consentStatus;
                    if(mPersonalizedAdvertisingEnable){
                        consentStatus = ConsentStatus.CONSENT_PERSONALIZED_ADS;
                    } else {
                        consentStatus = ConsentStatus.CONSENT_NON_PERSONALIZED_ADS;
                    }
                    GdprConsentSaver gdprConsentSaver = new GdprConsentSaver(mContext);

                    long updateTime = System.currentTimeMillis();
                    String interfaceV = "GDPR";
                    gdprConsentSaver.save(consentStatus, interfaceV, updateTime);
                    d.c().a(activity, appKey);
                }
            }catch (Exception e){
            }
        }

        @Override
        public void setContentAd(DisplaynterstitialAd displayInterstitialAd) {
        }

        /**
         * Attached to the ad in show(). Only click, close and shown events are forwarded;
         * completion and show failures are ignored.
         */
        private AdListener2 adEventListener = new AdListener2() {

            @Override
            public void onClicked(BaseAd2 ad) {
                notifyAdClicked();
            }


            @Override
            public void onClosed(BaseAd2 ad) {
                notifyAdDismissed();
            }

            @Override
            public void onAdCompleted(BaseAd2 ad) {
            }

            @Override
            public void onFailedToShow(BaseAd2 ad) {
            }

            @Override
            public void onShown(BaseAd2 ad) {
                if(!isShowed) {
                    notifyAdDisplayed();
                    isShowed = true;
                }
            }
        };

        @Override
        public StarkAdType onStarkAdStyle() {
            return StarkAdType.TYPE_INTERSTITIAL;
        }

        @Override
        public void onStarkAdDestroy() {
            // Tear-down calls d.c().m() and does not touch the stored ad or provider.
            d.c().m();
        }

        @Override
        public boolean onStarkAdError(AdErrorCode adErrorCode) {
            return false;
        }

        @Override
        public boolean isAdLoaded() {
            // False until onLoaded has delivered an ad, and false afterwards too if that ad does
            // not report isInterstitial().
            return  ad != null ? ad.isInterstitial() : false;
        }

        @Override
        public BaseStaticInterstitialAd<DisplaynterstitialAd> onStarkAdSucceed(DisplaynterstitialAd displaynterstitialAd) {
            return this;
        }

    }


}

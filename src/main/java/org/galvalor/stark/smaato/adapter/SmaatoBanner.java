/*
 * Adapts the Smaato banner SDK to the Stark custom-network contract by serving a 300x250
 * medium-rectangle banner through the native-ad pipeline. loadAd builds a SmaatoAdLoader, which
 * writes the consent keys to the default shared preferences, configures a BannerView from manifest
 * metadata and the placement id, and starts an asynchronous request. The SDK listener maps the
 * received banner to succeed or fail. On success the loader wraps the view in a
 * SmaatoStaticBannerAd, which puts the banner into the view holder's ad-choice FrameLayout and
 * reports landing-page opens as clicks.
 */
package org.galvalor.stark.smaato.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.smaato.soma.AdDimension;
import com.smaato.soma.AdDownloaderInterface;
import com.smaato.soma.AdListenerInterface;
import com.smaato.soma.BannerStateListener;
import com.smaato.soma.BannerView;
import com.smaato.soma.BaseView;
import com.smaato.soma.ReceivedBannerInterface;
import com.smaato.soma.bannerutilities.constant.BannerStatus;

import java.util.List;

import org.json.JSONException;
import org.galvalor.stark.common.AppUtils;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.StarkGlobalParameter;
import org.galvalor.stark.core.natives.AbstractNativeAdLoader;
import org.galvalor.stark.core.natives.BaseStaticNativeAd;
import org.galvalor.stark.core.natives.CustomEventNativeListener;
import org.galvalor.stark.core.natives.NativeRequestParameter;
import org.galvalor.stark.core.natives.NativeStaticViewHolder;
import org.galvalor.stark.core.natives.impression.ImpressionInterface;
import org.galvalor.stark.openapi.StarkAdType;
import org.galvalor.stark.openapi.StarkConsentSupport;
import org.galvalor.stark.openapi.StarkSDK;

@SuppressLint("LongLogTag")
public class SmaatoBanner extends BaseCustomNetWork<NativeRequestParameter, CustomEventNativeListener> {
    /**
     * Being false, stack traces in the catch blocks below are never printed.
     */
    private static final boolean DEBUG = false;
    private static final String TAG = "Stark.SmaatoBanner";
    /**
     * Holds only the latest loader, because each loadAd call replaces it, so destroy reaches only
     * the most recent request.
     */
    private SmaatoAdLoader smaatoAdLoader;


    @Override
    public void destroy() {
        if (smaatoAdLoader != null) {
            smaatoAdLoader.destroy();
        }
    }


    @Override
    public String getSourceParseTag() {
        // The parse tag separates this banner adapter from the interstitial adapter, which shares
        // the source tag "sm".
        return "smn";
    }

    @Override
    public String getSourceTag() {
        return "sm";
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public boolean isSupport() {

        try {
            // Support is a reflection probe that is true only when BannerView is on the classpath;
            // a missing class or a linkage error lands in the catch and yields false.
            Class cls = Class.forName("com.smaato.soma.BannerView");
            if (cls != null) {
                return true;
            }
        } catch (Throwable e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void loadAd(Context context, NativeRequestParameter requestParameter, CustomEventNativeListener customEventNativeListener) throws JSONException {
        // The loader is built with the global Stark context rather than the context argument, so
        // the banner view and the preferences are bound to that context.
        smaatoAdLoader = new SmaatoAdLoader(StarkGlobalParameter.getStarkContext(), requestParameter, customEventNativeListener);
        smaatoAdLoader.load();
    }

    static class SmaatoAdLoader extends AbstractNativeAdLoader<BannerView> {
        /**
         * Name of the manifest meta-data entry that is read as an int publisher id.
         */
        private String publisherKey = "com.smaato.publisherId";
        private Context mContext;
        private BannerView mBannerView;
        /**
         * Assigned only in onStarkAdSucceed; until then it is null and landing-page callbacks are
         * dropped.
         */
        private SmaatoStaticBannerAd smaatoStaticBannerAd;

        public SmaatoAdLoader(Context context, NativeRequestParameter nativeRequestParameter, CustomEventNativeListener customEventNativeListener) {
            super(context, nativeRequestParameter, customEventNativeListener);
            this.mContext = context;
        }

        @Override
        public StarkAdType onStarkAdStyle() {
            // The fixed 300x250 style matches the MEDIUMRECTANGLE dimension set below.
            return StarkAdType.TYPE_BANNER_300X250;
        }

        @Override
        public void onStarkAdLoad() {
            // Publish the GDPR consent state under the IAB keys read by the Smaato SDK
            SharedPreferences mPreference = PreferenceManager.getDefaultSharedPreferences(mContext);
            SharedPreferences.Editor edit = mPreference.edit();
            // With no Stark parameter available the user is treated as not subject to GDPR;
            // outside the European branch the consent-string key is not written, so any value
            // stored earlier stays.
            if (StarkSDK.getStarkParameter() != null && StarkSDK.getStarkParameter().isEuropean()) {
                edit.putString("IABConsent_SubjectToGDPR", "1");
                edit.putString("IABConsent_ConsentString", StarkConsentSupport.isPersonalizedAdEnable() ? "1" : "0");
            } else {
                edit.putString("IABConsent_SubjectToGDPR", "0");
            }
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so the SDK objects created next already see the values.
            edit.apply();

            // The view exists before configuration, so a failure in the try below leaves it
            // created but unconfigured.
            mBannerView = new BannerView(mContext);
            // A missing publisher id in the manifest metadata or a non-numeric placement id fails
            // the load before any request is sent.
            try {
                int publishId = AppUtils.getMetaDataInt(mContext, publisherKey);
                mBannerView.getAdSettings().setPublisherId(publishId);
                // For example, a placement id of "12345" becomes adspace 12345, while "abc" throws
                // NumberFormatException and ends in NETWORK_INVALID_PARAMETER.
                mBannerView.getAdSettings().setAdspaceId(Integer.parseInt(getPlacementId()));
                mBannerView.getAdSettings().setAdDimension(AdDimension.MEDIUMRECTANGLE);
            } catch (Exception e) {
                if (DEBUG) {
                    e.printStackTrace();
                }
                fail(AdErrorCode.NETWORK_INVALID_PARAMETER);
                return;
            }

            mBannerView.addAdListener(new AdListenerInterface() {
                @Override
                public void onReceiveAd(AdDownloaderInterface adDownloader, ReceivedBannerInterface receivedBanner) {
                    // Any status other than ERROR counts as success; among errors only three codes
                    // are mapped, and every other error keeps UNSPECIFIED.
                    if (receivedBanner.getStatus() == BannerStatus.ERROR) {
                        AdErrorCode code = AdErrorCode.UNSPECIFIED;
                        switch (receivedBanner.getErrorCode()) {
                            case UNKNOWN_PUBLISHER_OR_ADSPACE_ID:
                                code = AdErrorCode.NO_APPKEY;
                                break;
                            case NO_CONNECTION_ERROR:
                                code = AdErrorCode.CONNECTION_ERROR;
                                break;
                            case NO_AD_AVAILABLE:
                                code = AdErrorCode.NETWORK_NO_FILL;
                                break;
                        }
                        fail(code);
                    } else {
                        // The BannerView itself is the ad object handed on to onStarkAdSucceed.
                        succeed(mBannerView);
                    }
                }

            });
            // Opening the landing page is the only click signal; closing it is ignored.
            mBannerView.setBannerStateListener(new BannerStateListener() {
                @Override
                public void onWillOpenLandingPage(BaseView baseView) {
                    if (smaatoStaticBannerAd != null) {
                        smaatoStaticBannerAd.notifyAdClicked();
                    }
                }

                @Override
                public void onWillCloseLandingPage(BaseView baseView) {
                }
            });
            // The load is asynchronous, and the outcome arrives only through the listener above.
            mBannerView.asyncLoadNewBanner();
        }

        @Override
        public BaseStaticNativeAd<BannerView> onStarkAdSucceed(BannerView ad) {
            // Kept in a field so that click callbacks and onStarkAdDestroy can reach the wrapper.
            smaatoStaticBannerAd = new SmaatoStaticBannerAd(mContext, this, ad);
            return smaatoStaticBannerAd;
        }

        @Override
        public boolean onStarkAdError(AdErrorCode errorCode) {
            // Returns false for every error code.
            return false;
        }

        @Override
        public void onStarkAdDestroy() {
            // Only a banner that reached onStarkAdSucceed is destroyed through its wrapper here.
            if (smaatoStaticBannerAd != null) {
                smaatoStaticBannerAd.onDestroy();
            }
        }
    }

    /**
     * Wraps the loaded BannerView as a static ad whose content is the view itself, placed into the
     * holder's ad-choice slot.
     */
    static class SmaatoStaticBannerAd extends BaseStaticNativeAd<BannerView> implements ImpressionInterface {
        private BannerView mBannerView;
        private ViewGroup container;

        public SmaatoStaticBannerAd(Context context, AbstractNativeAdLoader<BannerView> loader, BannerView ad) {
            super(context, loader, ad);
            mBannerView = ad;
        }

        @Override
        public void setContentNative(BannerView ad) {
            // Marks the content as a banner rather than native; no fields are read from the ad.
            BaseStaticNativeAd.NativeContentBuilder.Companion.Builder(this).setBanner(true).setNative(false).build();
        }


        @Override
        protected void onDestroy() {
            if (mBannerView != null) {
                mBannerView.destroy();
            }
        }


        @Override
        protected void onPrepare(NativeStaticViewHolder viewHolder, List<? extends View> viewList) {
            // Any exception while attaching is swallowed, which leaves the slot empty or partly
            // filled.
            try {
                // Only a FrameLayout ad-choice container receives the banner; any other holder
                // gets nothing attached.
                if (viewHolder.getAdChoiceViewGroup() != null
                        && viewHolder.getAdChoiceViewGroup() instanceof FrameLayout) {
                    container = viewHolder.getAdChoiceViewGroup();
                    // Emptying the container first makes the banner its only child after addView.
                    container.removeAllViews();
                    if (container.getChildCount() == 0 && mBannerView != null) {

                        // Detach the banner from any previous parent before adding it here
                        ViewGroup rootView = (ViewGroup) mBannerView.getParent();
                        if (rootView != null) {
                            rootView.removeAllViews();
                        }

                        container.addView(mBannerView);
                    }
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void clear(View view) {
            super.clear(view);
            // A ViewGroup argument has all its children removed; otherwise the container
            // remembered from onPrepare is emptied instead.
            if (view != null && view instanceof ViewGroup) {
                ((ViewGroup) view).removeAllViews();
            } else if (container != null) {
                container.removeAllViews();
            }
        }

        /**
         * Impression tracking is stubbed: nothing is recorded, isImpressionRecorded always reports
         * false, and both view thresholds are zero.
         */
        @Override
        public void setImpressionRecorded() {

        }

        @Override
        public boolean isImpressionRecorded() {
            return false;
        }

        @Override
        public int getImpressionMinTimeViewed() {
            return 0;
        }

        @Override
        public int getImpressionMinPercentageViewed() {
            return 0;
        }

        @Override
        public void recordImpression(View view) {

        }
    }
}

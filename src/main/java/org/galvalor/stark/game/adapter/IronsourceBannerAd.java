/*
 * Adapts the IronSource banner SDK to the game's banner mediation base class. initWithActivity
 * reads the app key from the manifest meta-data and initializes the SDK for banners. It then
 * attaches one bottom-centered banner layout to the activity, with a listener that forwards load,
 * fail, click and impression events to the game listeners and to the analytics logger. loadAd asks
 * the SDK to fill that layout, and showAd and hideBannerAd only toggle its visibility once a fill
 * has set isBannerAdLoaded. The activity from onMainActivityCreate is held weakly and is checked
 * by showAd before showing; onMainActivityDestroy tears the banner down.
 */
package org.galvalor.stark.game.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;

import java.lang.ref.WeakReference;

import org.galvalor.stark.game.ads.common.AdType;
import org.galvalor.stark.game.ads.common.MediationSource;
import org.galvalor.stark.game.ads.listener.AdLoadListener;
import org.galvalor.stark.game.ads.listener.GameBannerEventAdListener;
import org.galvalor.stark.game.base.BaseBannerMediation;
import org.galvalor.stark.game.logger.GameAlexLogger;
import org.galvalor.stark.game.utils.AppkeyUtils;
import org.galvalor.stark.game.utils.TimeUtil;

/**
 * @description: Banner
 */
@SuppressLint("LongLogTag")
public class IronsourceBannerAd extends BaseBannerMediation {
    public static final boolean DEBUG = false;
    public static final String TAG = "Stark.Game.IronsourceBannerAd";

    /**
     * Set by onMainActivityCreate and held weakly so this adapter does not keep a destroyed
     * activity alive; showAd returns false once it has been cleared.
     */
    private WeakReference<Activity> mActivityReference;
    /**
     * Manifest meta-data name read by initWithActivity; if the looked-up value is null or empty,
     * no SDK init happens and no banner is created.
     */
    private static final String APP_KEY = "com.ironsource.sdk.appKey"; // 应用id

    /**
     * Both listeners may be null; every SDK callback checks before forwarding to them.
     */
    private GameBannerEventAdListener bannerEventListener;
    private AdLoadListener adLoadListener;

    /**
     * The single banner view added to the activity's content; null before initWithActivity
     * succeeds and after onMainActivityDestroy.
     */
    private IronSourceBannerLayout mIronSourceBannerLayout;
    /**
     * onBannerAdLoaded sets this flag to true; a new banner layout or the destroy of its activity
     * clears it. Once a banner has filled, loadAd makes no further requests and isAdReady stays
     * true until then.
     */
    private boolean isBannerAdLoaded = false;

    /**
     * Timestamps from elapsedRealtime; the latency logged in the fill and fail callbacks is
     * measured from bannerAdLoadTime, which loadAd sets.
     */
    private long bannerAdLoadTime; // banner广告开始加载时间
    private long bannerAdLoadedTime; // banner广告加载完毕时间
    private long bannerAdFailTime; // 失败时间

    /**
     * GONE removes the banner from layout while hidden, but the loaded ad and the flag stay, so a
     * later show needs no new request.
     */
    private void hideAd() {
        if (mIronSourceBannerLayout != null) {
            mIronSourceBannerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Makes the banner visible only after a fill; before that it returns without requesting a
     * load.
     */
    private void showBannerAd(Activity context, String adName) {
        // 必须先加载了广告，才可以显示
        if (!this.isAdReady()) {
            return;
        }
        if (mIronSourceBannerLayout != null && isAdReady()) {
            mIronSourceBannerLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideBannerAd() {
        hideAd();
    }

    @Override
    public void init(Context context) {
        // no need
    }

    @Override
    public void initWithActivity(Activity activity) {
        // A re-init (each cloud update) keeps the banner already in this activity, with its ad.
        if (mIronSourceBannerLayout != null && mIronSourceBannerLayout.getActivity() == activity) {
            return;
        }
        // The activity is needed both for the meta-data lookup and for addContentView.
        if (activity != null) {
            String key = AppkeyUtils.getMetaData(activity.getApplicationContext(), APP_KEY);
            if (!TextUtils.isEmpty(key)) {
                // Initializes the SDK for the banner unit only.
                IronSource.init(activity, key, IronSource.AD_UNIT.BANNER);
                // Destroying the previous layout before creating a new one keeps at most one SDK
                // banner per adapter, for example when the main activity is replaced.
                if (mIronSourceBannerLayout != null) {
                    IronSource.destroyBanner(mIronSourceBannerLayout);
                }
                mIronSourceBannerLayout = IronSource.createBanner(activity, ISBannerSize.BANNER);
                // The new layout holds no ad yet, so readiness is reset and the next loadAd will
                // request one.
                isBannerAdLoaded = false;
                // Full width and wrapped height, pinned to the bottom center; addContentView
                // overlays the banner on the activity's existing content.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                activity.addContentView(mIronSourceBannerLayout, params);
                if (mIronSourceBannerLayout != null) {
                    mIronSourceBannerLayout.setBannerListener(new BannerListener() {
                        @Override
                        public void onBannerAdLoaded() {
                            isBannerAdLoaded = true;
                            if (adLoadListener != null) {
                                adLoadListener.onAdLoadSuccess();
                            }
                            bannerAdLoadedTime = SystemClock.elapsedRealtime();
                            long takeTime = TimeUtil.getTakeTime(bannerAdLoadTime, bannerAdLoadedTime);
                            GameAlexLogger.logAdFill(MediationSource.IRONSOURCE, AdType.BANNER, "200", takeTime);
                        }

                        @Override
                        public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
                            if (adLoadListener != null) {
                                adLoadListener.onAdFail(ironSourceError.toString());
                            }
                            bannerAdFailTime = SystemClock.elapsedRealtime();
                            long takeTime = TimeUtil.getTakeTime(bannerAdLoadTime, bannerAdFailTime);
                            GameAlexLogger.logAdFill(MediationSource.IRONSOURCE, AdType.BANNER, String.valueOf(ironSourceError.getErrorCode()), takeTime);
                        }

                        @Override
                        public void onBannerAdClicked() {
                            if (bannerEventListener != null) {
                                bannerEventListener.onAdClicked();
                            }
                            GameAlexLogger.logAdClick(MediationSource.IRONSOURCE, AdType.BANNER);
                        }

                        @Override
                        public void onBannerAdScreenPresented() {
                            if (bannerEventListener != null) {
                                bannerEventListener.onAdImpressed();
                            }
                            GameAlexLogger.logAdShow(MediationSource.IRONSOURCE, AdType.BANNER);
                        }

                        // Dismiss and leave-application events are not forwarded to the game.
                        @Override
                        public void onBannerAdScreenDismissed() {
                        }

                        @Override
                        public void onBannerAdLeftApplication() {
                        }
                    });
                }
            }
        }
    }

    @Override
    public boolean isAdReady() {
        return isBannerAdLoaded;
    }

    @Override
    public void loadAd(Activity context) {
        // Requests made while a load is still in flight are not suppressed, because the flag is
        // only set on success.
        if (!isBannerAdLoaded) {
            // The start time is taken after the request and is overwritten by each repeated call,
            // so the logged latency runs from the latest request.
            IronSource.loadBanner(mIronSourceBannerLayout);
            GameAlexLogger.logAdLoad(MediationSource.IRONSOURCE, AdType.BANNER);
            bannerAdLoadTime = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public void onMainActivityCreate(Activity mainActivity) {
        // Replaces any earlier reference; the banner itself stays bound to the activity that
        // initWithActivity received.
        mActivityReference = new WeakReference<>(mainActivity);
    }

    @Override
    public void onMainActivityStart(Activity mainActivity) {
    }

    @Override
    public void onMainActivityResume(Activity mainActivity) {
    }

    @Override
    public void onMainActivityPause(Activity mainActivity) {
    }

    @Override
    public void onMainActivityDestroy(Activity mainActivity) {
        // Destroys the SDK banner of this activity and drops the reference. Later hide and show
        // calls then do nothing until a new banner is created.
        if (mIronSourceBannerLayout != null && mIronSourceBannerLayout.getActivity() == mainActivity) {
            IronSource.destroyBanner(mIronSourceBannerLayout);
            mIronSourceBannerLayout = null;
            isBannerAdLoaded = false;
        }
    }

    @Override
    public void setAdEventListener(GameBannerEventAdListener listener) {
        bannerEventListener = listener;
    }

    @Override
    public void setAdLoaderListener(AdLoadListener listener) {
        adLoadListener = listener;
    }

    /**
     * Returns true whenever the activity is still alive, whether or not showBannerAd actually made
     * the banner visible.
     */
    @Override
    public boolean showAd(String adName) {
        Activity activity = mActivityReference.get();
        if (activity == null) {
            return false;
        }
        showBannerAd(activity, adName);
        return true;
    }
}

/*
 * Loads banner ads into BannerAdCache and shows one at a time in a FrameLayout added to the
 * activity window's decor view. loadBannerAd posts a load to the main-thread handler unless one is
 * already running. The loader's callbacks report to the AdLoadListener, log fill timing, enqueue
 * the ad and set isNewBannerAd. showBannerAd either re-shows the existing layout or, when a new ad
 * has arrived, dequeues it on the main thread, destroys the previously shown ad and attaches the
 * new one. Click and impression callbacks are forwarded to the GameBannerEventAdListener and
 * logged.
 */
package org.galvalor.stark.game.ads.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.game.R;
import org.galvalor.stark.game.ads.common.AdType;
import org.galvalor.stark.game.ads.common.MediationSource;
import org.galvalor.stark.game.ads.config.StarkAdCloudProp;
import org.galvalor.stark.game.ads.listener.AdLoadListener;
import org.galvalor.stark.game.ads.listener.GameBannerEventAdListener;
import org.galvalor.stark.game.common.StarkContext;
import org.galvalor.stark.game.logger.GameAlexLogger;
import org.galvalor.stark.game.utils.TimeUtil;
import org.galvalor.stark.openapi.NativeAd;
import org.galvalor.stark.openapi.NativeAdListener;
import org.galvalor.stark.openapi.NativeAdLoader;
import org.galvalor.stark.openapi.NativeAdOptions;
import org.galvalor.stark.openapi.NativeEventListener;
import org.galvalor.stark.openapi.NativeViewBinder;

public class BannerAdManager {

    private static final String TAG = "Stark.Game.BannerAdManager";
    private static final boolean DEBUG = false;

    public static volatile BannerAdManager INSTANCE;
    private FrameLayout bannerAdLayout;
    private FrameLayout mainLayout;

    /**
     * Bound to the main looper, so loads and view changes posted through it run on the UI thread.
     */
    private Handler handler;

    private AdLoadListener adLoadListener;
    private GameBannerEventAdListener bannerEventListener;

    private NativeAdLoader mBannerAdLoader;
    private NativeAd mShownBannerAd;
    /**
     * Set by a successful load and cleared when an ad is dequeued for display. showBannerAd uses
     * it to choose between re-showing the current layout and swapping in a fresh ad.
     */
    private boolean isNewBannerAd;//标识广告是否是新请求到的广告

    /**
     * Elapsed-realtime stamps. Fill logs report the span from the load stamp to the fail or
     * success stamp.
     */
    private long bannerAdLoadTime;//Banner请求时间
    private long bannerAdFailTime;//Banner失败时间
    private long bannerAdLoadedTime;//Banner成功时间

    private BannerAdManager() {
        handler = new Handler(Looper.getMainLooper());
    }

    public static BannerAdManager getInstance() {
        if (INSTANCE == null) {
            synchronized (BannerAdManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new BannerAdManager();
                }
            }
        }

        return INSTANCE;
    }

    //设置广告事件监听
    private void setBanneredAdEventListener(final NativeAd bannerAd) {
        // Listeners are attached at show time, so only the ad actually displayed reports clicks
        // and impressions. The game listener may be null, but the logging still happens.
        bannerAd.setNativeEventListener(new NativeEventListener() {
            @Override
            public void onAdClicked() {
                if (bannerEventListener != null) {
                    bannerEventListener.onAdClicked();
                }
                GameAlexLogger.logAdClick(MediationSource.STARK, AdType.BANNER);
            }

            @Override
            public void onAdImpressed() {
                if (bannerEventListener != null) {
                    bannerEventListener.onAdImpressed();
                }
                GameAlexLogger.logAdShow(MediationSource.STARK, AdType.BANNER);
            }

        });
    }

    /**
     * A missing StarkContext.sContext is reported as a failure right away. Otherwise a load is
     * posted only when the current loader isn't busy; if it is busy, the call does nothing.
     */
    private void checkLoadBanner() {
        if (StarkContext.sContext == null) {
            if (adLoadListener != null) {
                adLoadListener.onAdFail("context null");
            }
            return;
        }

        if (!isLoading()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    handleLoadBanner();
                }
            });
        }

    }

    /**
     * Runs on the main thread. When the pool is non-empty and has reached its size, success is
     * reported without making a new request.
     */
    private void handleLoadBanner() {
        //办证全屏广告池中的广告是否有效
        boolean cachedValidAd = BannerAdCache.getInstance().isCachedValidAds();
        boolean EnoughAd = BannerAdCache.getInstance().isEnoughCache();

        //Banner池中有广告，并且广告个数达到缓存池大小
        if (cachedValidAd && EnoughAd) {
            if (adLoadListener != null) {
                adLoadListener.onAdLoadSuccess();
            }
            return;
        }

        String bannerAdStratrgy = StarkAdCloudProp.getInstance().getBannerAdStratrgy();
        String bannerAdPositionId = StarkAdCloudProp.getInstance().getBannerAdPositionId();

        // An unset position, an empty one, or "0" aborts quietly, and no listener callback fires.
        if (bannerAdPositionId == null || TextUtils.isEmpty(bannerAdPositionId) || bannerAdPositionId.equals("0")) {
            return;
        }

        // A new loader replaces the previous one on every load, so isLoading only tracks the
        // latest request.
        mBannerAdLoader = new NativeAdLoader.Builder(StarkContext.sContext, "M-GameV2-Common-Banner-0006", bannerAdPositionId)
                .withNativeOptions(new NativeAdOptions.Builder()
                        .setDefaultStrategy(bannerAdStratrgy)
                        .build())
                .build();

        mBannerAdLoader.setAdListener(new NativeAdListener() {

            @Override
            public void onAdFail(AdErrorCode errorCode) {
                if (adLoadListener != null) {
                    adLoadListener.onAdFail(errorCode.toString());
                }
                bannerAdFailTime = SystemClock.elapsedRealtime();
                GameAlexLogger.logAdFill(MediationSource.STARK, AdType.BANNER, errorCode.code, TimeUtil.getTakeTime(bannerAdLoadTime, bannerAdFailTime));
            }

            // A null ad still reports success and records its loaded time, but nothing is cached.
            @Override
            public void onAdLoaded(NativeAd nativeAd) {
                if (adLoadListener != null) {
                    adLoadListener.onAdLoadSuccess();
                }
                if (null != nativeAd) {
                    isNewBannerAd = true;
                    //缓存该banner广告
                    BannerAdCache.getInstance().enqueueBanneredAd(nativeAd);
                }
                bannerAdLoadedTime = SystemClock.elapsedRealtime();
                GameAlexLogger.logAdFill(MediationSource.STARK, AdType.BANNER, "200", TimeUtil.getTakeTime(bannerAdLoadTime, bannerAdLoadedTime));
            }
        });
        mBannerAdLoader.load();
        GameAlexLogger.logAdLoad(MediationSource.STARK, AdType.BANNER);
        bannerAdLoadTime = SystemClock.elapsedRealtime();
    }

    private boolean isLoading() {
        if (mBannerAdLoader != null && mBannerAdLoader.isLoading()) {
            return true;
        }
        return false;
    }

    /**
     * Destroys the shown ad, detaches its view and drops the layout references. The next
     * showBannerAd builds them again.
     */
    public void destory() {
        if (mShownBannerAd != null) {
            mShownBannerAd.destroy();
            mShownBannerAd = null;
        }
        if (mainLayout != null && bannerAdLayout != null) {
            mainLayout.removeView(bannerAdLayout);
        }
        bannerAdLayout = null;
        mainLayout = null;
    }

    /**
     * Only hides the layout. The ad and layout stay, so the next showBannerAd with no new ad makes
     * them visible again.
     */
    public void hideAd() {
        if (bannerAdLayout != null) {
            bannerAdLayout.setVisibility(View.GONE);
        }
    }

    /**
     * True when the pool holds any entry, though that entry may still turn out invalid when
     * dequeued.
     */
    public boolean isBannerAdReady() {
        //广告池中有广告
        boolean cachedValidAds = BannerAdCache.getInstance().isCachedValidAds();
        return cachedValidAds;
    }

    public void loadBannerAd() {
        checkLoadBanner();
    }

    public void setAdLoadListener(AdLoadListener adLoadListener) {
        this.adLoadListener = adLoadListener;
    }

    public void setBannerEventListener(GameBannerEventAdListener bannerEventListener) {
        this.bannerEventListener = bannerEventListener;
    }

    //t表示展示在屏幕顶部，b表示展示在屏幕底部
    public void showBannerAd(final Activity activity, final String location) {
        //广告已经展示过，并且展示层不为空
        if (bannerAdLayout != null && !isNewBannerAd) {
            // Re-shows the layout hidden by hideAd without touching the ad.
            bannerAdLayout.setVisibility(View.VISIBLE);
        } else if (isBannerAdReady()) {
            // Reached when a new ad was loaded or no layout exists yet. The swap runs on the main
            // thread and only if the pool is non-empty; otherwise the call does nothing.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        //获取广告
                        final NativeAd ad = BannerAdCache.getInstance().dequeueBannerAd();
                        // The dequeue can still return null if every pooled ad was invalid, and
                        // the screen is then left unchanged.
                        if (ad != null) {
                            isNewBannerAd = false;
                            setBanneredAdEventListener(ad);

                            // The decor view is cast to FrameLayout and kept, and both it and the
                            // banner layout are reused across shows until destory clears them.
                            if (mainLayout == null) {
                                mainLayout = (FrameLayout) activity.getWindow().getDecorView();
                            }
                            if (bannerAdLayout == null) {
                                bannerAdLayout = new FrameLayout(activity);
                            }

                            // The layout is emptied and detached before it is re-added below, so
                            // it is never added twice to the decor view.
                            bannerAdLayout.removeAllViews();
                            mainLayout.removeView(bannerAdLayout);
                            // The previous ad is destroyed only if it differs from the new one.
                            if (mShownBannerAd != null && mShownBannerAd != ad) {
                                mShownBannerAd.destroy();
                            }
                            mShownBannerAd = ad;

                            bannerAdLayout.setVisibility(View.VISIBLE);
                            bannerAdLayout.setId(R.id.add_banner_view);

                            FrameLayout.LayoutParams bannerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

                            // Any location other than "t" or "b" leaves the gravity unset.
                            if (location.equals("t")) {
                                bannerParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                            } else if (location.equals("b")) {
                                bannerParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                            }

                            // The binder targets the banner layout, and the ad-choice container id
                            // is the same id just given to that layout.
                            NativeViewBinder nativeViewBinder = new NativeViewBinder.Builder(bannerAdLayout)
                                    .adChoiceViewGroupId(R.id.add_banner_view)
                                    .build();

                            // The ad is bound to the layout before the layout is attached to the
                            // decor view.
                            ad.prepare(nativeViewBinder);

                            mainLayout.addView(bannerAdLayout, bannerParams);
                        }

                    } catch (Exception e) {
                    }
                }
            });
        }
    }

}

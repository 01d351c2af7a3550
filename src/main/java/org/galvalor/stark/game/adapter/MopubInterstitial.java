/*
 * Adapts the MoPub interstitial SDK to the game's interstitial mediation base class.
 * onMainActivityCreate registers this object with MoPubSdkInit and starts SDK initialization,
 * using the cloud-configured ad unit id as the init key. Until the delayed init notification has
 * set StarkGameConfig.isInitAfterOneMinute, loadAd only records retryLoad; update then calls
 * loadAd again. startLoad applies the consent setting and creates a fresh MoPubInterstitial whose
 * listener posts game callbacks to the main thread and logs fill, show, click and close events. It
 * then requests an ad. Each dismissal destroys the shown ad and reloads while the activity is
 * still running.
 */
package org.galvalor.stark.game.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.mopub.common.MoPub;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import java.util.Observable;
import java.util.Observer;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.game.ads.common.AdType;
import org.galvalor.stark.game.ads.common.MediationSource;
import org.galvalor.stark.game.ads.config.StarkAdCloudProp;
import org.galvalor.stark.game.ads.listener.AdLoadListener;
import org.galvalor.stark.game.ads.listener.GameInterstitialAdListener;
import org.galvalor.stark.game.base.BaseInterstitialMediation;
import org.galvalor.stark.game.common.StarkContext;
import org.galvalor.stark.game.common.StarkGameConfig;
import org.galvalor.stark.game.logger.GameAlexLogger;
import org.galvalor.stark.game.utils.TimeUtil;
import org.galvalor.stark.openapi.StarkConsentSupport;

/**
 * @description: mopub 全屏广告，接收初始化回调后，加载广告
 */
public class MopubInterstitial extends BaseInterstitialMediation implements Observer {
    public static final boolean DEBUG = false;

    public static final String TAG = "Stark.Game.MopubInterstitial";

    private MoPubInterstitial moPubInterstitial;
    private Handler mUIhandler;
    /**
     * Set on every loadAd call and never cleared in this class, so once loadAd has been called,
     * the init notification always leads to a load attempt.
     */
    private boolean retryLoad; // 是否需要再次加载
    /**
     * True from the load request in startLoad until the loaded or failed callback; while it is
     * true, loadAd only records retryLoad.
     */
    private boolean isLoading; // 是否在加载了
    private GameInterstitialAdListener gameInterstitialAdListener; // game 事件监听
    private AdLoadListener adLoadListener; // 广告加载监听
    /**
     * Read from cloud config in initWithActivity; used both as the SDK init key and for each
     * MoPubInterstitial.
     */
    private String unitId;

    private long interAdLoadTime; // 广告开始加载时间
    private long interAdLoadedTime; // 广告加载完毕时间
    private long interAdFailTime; // 失败时间


    public MopubInterstitial() {
        mUIhandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Brings MoPub's consent state in line with the game's personalization setting, and calls
     * grant or revoke only when the two differ. For example, if the SDK can collect but
     * personalization is off, revokeConsent is called.
     */
    private void handlerConsent() {
        PersonalInfoManager personalInformationManager =
                MoPub.getPersonalInformationManager();
        boolean canCollect = personalInformationManager.canCollectPersonalInformation();
        boolean personalizedAdEnable = StarkConsentSupport.isPersonalizedAdEnable();
        if (canCollect != personalizedAdEnable) {
            if (personalizedAdEnable) {
                personalInformationManager.grantConsent();
            } else {
                personalInformationManager.revokeConsent();
            }
        }
    }

    @Override
    public void init(Context context) {
        // java.util.Observable ignores an observer that is already registered, so repeated calls
        // add this adapter only once.
        MoPubSdkInit.getInstance().addObservers(this);
    }

    @Override
    public void initWithActivity(Activity activity) {
        unitId = StarkAdCloudProp.getInstance().getMopubInterstitialAdUnitID();
        MoPubSdkInit.getInstance().init(activity, unitId);
    }

    @Override
    public boolean isAdReady() {
        return moPubInterstitial != null && moPubInterstitial.isReady();
    }

    @Override
    public void loadAd(Activity activity) {
        retryLoad = true;
        // Before the init notification the request is only deferred: retryLoad makes update call
        // loadAd again with the activity used for init.
        if (!isLoading && StarkGameConfig.isInitAfterOneMinute) {
            startLoad(activity);
        }
    }

    @Override
    public void onMainActivityCreate(Activity mainActivity) {
        super.onMainActivityCreate(mainActivity);
        //调用一次 init
        init(StarkContext.sContext);
        initWithActivity(mainActivity);
    }

    @Override
    public void setAdListener(GameInterstitialAdListener listener) {
        this.gameInterstitialAdListener = listener;
    }

    @Override
    public void setAdLoaderListener(AdLoadListener listener) {
        this.adLoadListener = listener;
    }

    @Override
    public boolean showAd() {
        if (moPubInterstitial != null && moPubInterstitial.isReady()) {
            moPubInterstitial.show();
            return true;
        }
        // Returns false when nothing was shown.
        return false;
    }

    @Override
    public void update(Observable o, Object arg) {
        // The argument is the activity that MoPubSdkInit.init received.
        Activity activity = (Activity) arg;
        if (activity != null && retryLoad) {
            loadAd(activity);
        }
    }

    /**
     * Skips reloading when the activity is null or finishing, so a closing game does not request
     * another ad.
     */
    private void reload(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            loadAd(activity);
        }
    }


    /**
     * With no activity, it reports a failure to the load listener instead of loading. When an ad
     * is already ready it does nothing, so repeated calls keep a filled ad.
     */
    public void startLoad(final Activity mActivity) {
        if (mActivity == null) {
            if (adLoadListener != null) {
                adLoadListener.onAdFail("Activity null");
            }
            return;
        }
        if (!isAdReady()) {
            // mopub 使用之前必须 调用
            handlerConsent();
            // Each request replaces moPubInterstitial with a new object bound to this activity and
            // unit id.
            moPubInterstitial = new MoPubInterstitial(mActivity, unitId);
            moPubInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                @Override
                public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                    // isLoading is cleared in the SDK callback, while the game listener call is
                    // posted to the main looper.
                    isLoading = false;
                    mUIhandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (adLoadListener != null) {
                                adLoadListener.onAdLoadSuccess();
                            }
                        }
                    });
                    interAdLoadedTime = SystemClock.elapsedRealtime();
                    long takeTime = TimeUtil.getTakeTime(interAdLoadTime, interAdLoadedTime);
                    GameAlexLogger.logAdFill(MediationSource.MOPUB, AdType.INTERSTITIAL, AdErrorCode.RESULT_0K.code, takeTime);
                }

                @Override
                public void onInterstitialFailed(MoPubInterstitial interstitial, final MoPubErrorCode errorCode) {
                    isLoading = false;
                    interstitial.destroy();
                    mUIhandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (adLoadListener != null) {
                                adLoadListener.onAdFail(errorCode.toString());
                            }
                        }
                    });
                    if (errorCode != null) {
                        interAdFailTime = SystemClock.elapsedRealtime();
                        long takeTime = TimeUtil.getTakeTime(interAdLoadTime, interAdFailTime);
                        GameAlexLogger.logAdFill(MediationSource.MOPUB, AdType.INTERSTITIAL,
                                errorCode.toString(), takeTime);
                    }
                }

                @Override
                public void onInterstitialShown(MoPubInterstitial interstitial) {
                    mUIhandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (gameInterstitialAdListener != null) {
                                gameInterstitialAdListener.onAdImpressed();
                            }
                        }
                    });
                    GameAlexLogger.logAdShow(MediationSource.MOPUB, AdType.INTERSTITIAL);
                }

                @Override
                public void onInterstitialClicked(MoPubInterstitial interstitial) {
                    mUIhandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (gameInterstitialAdListener != null) {
                                gameInterstitialAdListener.onAdClicked();
                            }
                        }
                    });
                    GameAlexLogger.logAdClick(MediationSource.MOPUB, AdType.INTERSTITIAL);
                }

                @Override
                public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                    mUIhandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (gameInterstitialAdListener != null) {
                                gameInterstitialAdListener.onAdClosed();
                            }
                        }
                    });
                    GameAlexLogger.logAdClose(MediationSource.MOPUB, AdType.INTERSTITIAL);
                    interstitial.destroy();
                    reload(mActivity);
                }
            });

            // The flag and start time are set right before load(); takeTime is measured from here.
            isLoading = true;
            GameAlexLogger.logAdLoad(MediationSource.MOPUB, AdType.INTERSTITIAL);
            interAdLoadTime = SystemClock.elapsedRealtime();
            moPubInterstitial.load();
        }
    }

}

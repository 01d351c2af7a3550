/*
 * Loads native ads into NativeAdCache and shows one at a time as a centered overlay on an
 * activity's decor view. loadNativeAd posts a load to the main thread unless a load is already
 * running. That load is skipped when the cache is already full, and each loaded ad is enqueued and
 * flagged as new. showNativeAd either unhides the current overlay or, when a new ad exists or
 * nothing is shown, dequeues an ad and rebuilds the view, destroying the ad it replaces.
 * Impression and click events go to the registered listener and are logged.
 */
package org.galvalor.stark.game.ads.nativead;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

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
import org.galvalor.stark.openapi.NativeImageHelper;
import org.galvalor.stark.openapi.NativeViewBinder;

public class NativeAdManager{
    /**
     * Volatile so that the double-checked lock in getInstance sees a fully constructed manager.
     */
    public static volatile NativeAdManager INSTANCE;
    private static final String TAG = "Stark.Game.NativeAdManager";
    private static final boolean DEBUG = false;
    
    /**
     * Elapsed-realtime stamps for load start, success and failure; the differences feed the
     * fill-latency log.
     */
    private long nativeAdLoadTime;
    private long nativeAdLoadedTime;
    private long nativeAdFailTime;

    /**
     * Inflated overlay attached to mainLayout; null before the first show and after destory.
     */
    private View nativeAdLayout;
    /**
     * The ad bound to nativeAdLayout; addNativeView destroys it when it swaps in a different ad.
     */
    private NativeAd currentNativeAd;
    private GameBannerEventAdListener nativeEventListener;

    private NativeAdLoader mNativeAdLoader;
    /**
     * Main-looper handler, so loading and view work run on the UI thread whatever thread the
     * caller uses.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private FrameLayout mainLayout;
    /**
     * True when an ad has been enqueued since the last show, which tells showNativeAd to rebuild
     * instead of just unhiding.
     */
    private boolean isNewNativeAd;
    private AdLoadListener adLoadListener;

    public static NativeAdManager getInstance() {
        if (INSTANCE == null) {
            synchronized (NativeAdManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new NativeAdManager();
                }
            }
        }
        return INSTANCE;
    }

    private void checkLoadNative() {
        // No loader can be built without the shared context, so the load listener is told at once.
        if (StarkContext.sContext == null) {
            if (adLoadListener !=null){
                adLoadListener.onAdFail("context null");
            }
            return;
        }
        // A load already in flight is not restarted, and no callback is sent in that case.
        if (!isLoading()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    handleLoadNative();
                }
            });
        }
    }

    /**
     * Detaches the view and drops the view references. The ad is not destroyed.
     */
    public void destory(){
        // Removal needs both references; after clearing them, the next show captures the decor
        // view again from its activity.
        if (mainLayout != null && nativeAdLayout != null) {
            mainLayout.removeView(nativeAdLayout);
        }
        mainLayout = null;
        nativeAdLayout = null;
    }

    private void handleLoadNative() {
        final boolean isNativeReady = NativeAdCache.getInstance().isCachedValidAds();
        final boolean isEnoughCache = NativeAdCache.getInstance().isEnoughCache();
        // The cache already holds enough ads, so success is reported without starting a load.
        if (isNativeReady && isEnoughCache) {
            if (adLoadListener != null) {
                adLoadListener.onAdLoadSuccess();
            }
            return;
        }
        String cStrategy = StarkAdCloudProp.getInstance().getNativeAdStratrgy();
        String cPositionId = StarkAdCloudProp.getInstance().getNativeAdPositionId();
        // A missing, empty or "0" position id returns without notifying the load listener.
        if (cPositionId == null || TextUtils.isEmpty(cPositionId) || cPositionId.equals("0")) {
            return ;
        }

        NativeAdOptions nativeAdOptions = new NativeAdOptions.Builder().setDefaultStrategy(cStrategy).build();
        // The loader uses the shared context, the configured position id and the default strategy
        // from cloud config.
        NativeAdLoader.Builder builder = new NativeAdLoader.Builder(StarkContext.sContext, "M-GameV2-Common-Native-0005", cPositionId);
        mNativeAdLoader = builder.withNativeOptions(nativeAdOptions).build();
        mNativeAdLoader.setAdListener(new NativeAdListener() {
            @Override
            public void onAdFail(AdErrorCode errorCode) {
                if (adLoadListener !=null){
                    adLoadListener.onAdFail(errorCode.toString());
                }
                // This failure stamp minus nativeAdLoadTime is the duration logged with the error
                // code.
                nativeAdFailTime = SystemClock.elapsedRealtime();
                GameAlexLogger.logAdFill(MediationSource.STARK, AdType.NATIVE, errorCode.code,TimeUtil.getTakeTime(nativeAdLoadTime,nativeAdFailTime));
            }

            @Override
            public void onAdLoaded(NativeAd nativeAd) {
                if (adLoadListener !=null){
                    adLoadListener.onAdLoadSuccess();
                }
                // A null ad still reports success to the listener but adds nothing to the cache.
                if (nativeAd != null) {
                    isNewNativeAd = true;
                    NativeAdCache.getInstance().enqueueNativedAd(nativeAd);
                }
                nativeAdLoadedTime = SystemClock.elapsedRealtime();
                GameAlexLogger.logAdFill(MediationSource.STARK, AdType.NATIVE, "200",TimeUtil.getTakeTime(nativeAdLoadTime,nativeAdLoadedTime));
            }
        });
        mNativeAdLoader.load();
        GameAlexLogger.logAdLoad(MediationSource.STARK, AdType.NATIVE);
        // Start stamp that both listener callbacks subtract from to compute the load duration.
        nativeAdLoadTime = SystemClock.elapsedRealtime();
    }

    private boolean isLoading() {
        return mNativeAdLoader != null && mNativeAdLoader.isLoading();
    }

    private boolean isNativeAdReady() {
        return NativeAdCache.getInstance().isCachedValidAds();
    }
    
    private void setNativeedAdEventListener(NativeAd nativeAd) {
        // Each event goes to the game listener when one is set and is always logged.
        nativeAd.setNativeEventListener(new NativeEventListener() {
            @Override
            public void onAdClicked() {
                if (nativeEventListener !=null){
                    nativeEventListener.onAdClicked();
                }
                GameAlexLogger.logAdClick(MediationSource.STARK, AdType.NATIVE);
            }

            @Override
            public void onAdImpressed() {
                if (nativeEventListener !=null){
                    nativeEventListener.onAdImpressed();
                }
                GameAlexLogger.logAdShow(MediationSource.STARK, AdType.NATIVE);
            }
        });
    }

    public void hideAd(){
        if (nativeAdLayout != null) {
            nativeAdLayout.setVisibility(View.GONE);
        }
    }

    public void loadNativeAd(){
        checkLoadNative();
    }

    public void setAdLoadListener(AdLoadListener adLoadListener) {
        this.adLoadListener = adLoadListener;
    }

    public void setNativeEventListener(GameBannerEventAdListener nativeEventListener){
        this.nativeEventListener = nativeEventListener;
    }

    public void showNativeAd(final Activity activity){
        // The existing overlay is reused only when no new ad has loaded since it was built.
        if (nativeAdLayout != null && !isNewNativeAd) {
            nativeAdLayout.setVisibility(View.VISIBLE);
        } else {
            if (isNativeAdReady()) {
                // Dequeuing and view building run on the main thread, and any exception there is
                // caught inside the posted task.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            NativeAd nativeAd = NativeAdCache.getInstance().dequeueNativeAd();
                            // Cleared before the null check, so even an empty dequeue resets the
                            // flag.
                            isNewNativeAd = false;
                            if (nativeAd != null) {
                                addNativeView(activity, nativeAd);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }
    }

    private void addNativeView(Activity activity, NativeAd nativeAd) {
        if (mainLayout == null) {
            // Captured from the first activity shown and reused until destory clears it; the decor
            // view is cast to FrameLayout.
            mainLayout = (FrameLayout) activity.getWindow().getDecorView();
        }
        setNativeedAdEventListener(nativeAd);

        if (nativeAdLayout != null) {
            // The old overlay is removed first so only one ad view sits on the decor view.
            mainLayout.removeView(nativeAdLayout);
        }
        // The identity check keeps the incoming ad from being destroyed when it is the same object
        // as the current one.
        if (currentNativeAd != null && currentNativeAd != nativeAd) {
            currentNativeAd.destroy();
        }
        currentNativeAd = nativeAd;
        nativeAdLayout = LayoutInflater.from(activity).inflate(R.layout.layout_game_native_ad,
                null);
        View adParent = nativeAdLayout.findViewById(R.id.result_root_view);
        ImageView imageView = (ImageView) nativeAdLayout.findViewById(R.id.imageView_icon);

        TextView titleView = (TextView) nativeAdLayout.findViewById(R.id.textview_title);
        TextView summaryView = (TextView) nativeAdLayout.findViewById(R.id.textview_summary);
        Button installBtn = (Button) nativeAdLayout.findViewById(R.id.button_install);
        // With no icon URL, the icon slot is hidden instead of left blank.
        if (nativeAd.getIconImageUrl() != null) {
            imageView.setVisibility(View.VISIBLE);
            NativeImageHelper.loadImage(imageView, nativeAd.getIconImageUrl());
        }else{
            imageView.setVisibility(View.GONE);
        }
        titleView.setText(nativeAd.getTitle());
        summaryView.setText(nativeAd.getText());
        // An empty call-to-action falls back to a fixed label.
        if (!TextUtils.isEmpty(nativeAd.getCallToAction())) {
            installBtn.setText(nativeAd.getCallToAction());
        } else {
            installBtn.setText("Check Now");
        }

        NativeViewBinder nativeViewBinder = new NativeViewBinder.Builder(adParent).mediaViewId(R.id.mediaView_native).iconImageId(R.id.imageView_icon).titleId(R.id.textview_title).
                textId(R.id.textview_summary)
                .adChoiceViewGroupId(R.id.adchoice)
                .callToActionId(R.id.button_install).build();

        // Only the install button is passed to prepare as a click target.
        ArrayList<View> clickViews = new ArrayList<>();
        clickViews.add(installBtn);
        nativeAd.prepare(nativeViewBinder, clickViews);

        nativeAdLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        // Centered on the window with 80-pixel side margins, and its height wraps the content.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        params.leftMargin = 80;
        params.rightMargin = 80;
        mainLayout.addView(nativeAdLayout,params);
        nativeAdLayout.setVisibility(View.VISIBLE);
    }
}

/*
 * Shows a wrapped native ad full screen as an interstitial. startAdActivity passes only the
 * position id. onCreate takes the wrapper out of WrapperAdsBridge by that id, binds the layout
 * views, then builds a NativeAd to fill and register them. A background task tints the install
 * button from the main image. The activity finishes when stopped, and onDestroy unbinds the ad,
 * clears the bridge entry and tells the wrapper's listener the ad closed.
 */
package org.galvalor.stark.core.wrapperads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import java.util.concurrent.Callable;

import org.galvalor.stark.common.PaletteUtils;
import org.galvalor.stark.core.R;
import org.galvalor.stark.core.natives.BaseStaticNativeAd;
import org.galvalor.stark.openapi.AdIconView;
import org.galvalor.stark.openapi.InterstitialWrapperEventListener;
import org.galvalor.stark.openapi.NativeAd;
import org.galvalor.stark.openapi.NativeMediaView;
import org.galvalor.stark.openapi.NativeViewBinder;

public class InterstitialAdActivity extends Activity {

    /**
     * Read from the intent extra; it is also the key cleared from the bridge in onDestroy.
     */
    private String positionId;

    private BaseStaticaAdsWrapper adWrapper;

    private View rootView;
    private TextView titleView;
    private TextView summaryView;
    private AdIconView iconView;
    private NativeMediaView mediaView;
    private Button installButton;
    private View closeButton;

    private NativeAd nativeAd;

    /**
     * Must run before renderAd, which writes into these views and binds rootView.
     */
    private void bindViews() {

        titleView = (TextView) findViewById(R.id.textview_title);
        summaryView = (TextView) findViewById(R.id.textview_summary);
        iconView = (AdIconView) findViewById(R.id.imageView_icon);
        mediaView = (NativeMediaView) findViewById(R.id.imageView_mediaview_banner);
        closeButton = findViewById(R.id.button_close);
        installButton = (Button) findViewById(R.id.button_install);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InterstitialAdActivity.this.finish();
            }
        });

        rootView = findViewById(R.id.native_root_view);
    }

    private void renderAd(BaseStaticaAdsWrapper wrapper) {

        BaseStaticNativeAd staticNativeAd = wrapper.mStaticNativeAd;

        NativeAd nativeAd = new NativeAd(this.getApplicationContext(), staticNativeAd);
        this.nativeAd = nativeAd;
        titleView.setText(nativeAd.getTitle());
        summaryView.setText(nativeAd.getText());
        String callToAction = staticNativeAd.getCallToAction();
        if (!TextUtils.isEmpty(callToAction)) {
            installButton.setText(callToAction);
        } else {
            // Falls back to a fixed label when the ad gives no call-to-action text.
            installButton.setText("Install");
        }

        // The palette needs an already loaded drawable, so no tint is attempted without one.
        if (null != nativeAd.getMainImage() && null != nativeAd.getMainImage().getDrawable()) {
            applyButtonPalette(nativeAd);
        }

        // Registers the layout ids with the native ad so it binds to the same views it was just
        // filled into, plus the ad-choice container.
        nativeAd.prepare(new NativeViewBinder.Builder(rootView).titleId(R.id.textview_title)
                .textId(R.id.textview_summary)
                .iconImageId(R.id.imageView_icon)
                .mediaViewId(R.id.imageView_mediaview_banner)
                .callToActionId(R.id.button_install)
                .adChoiceViewGroupId(R.id.ad_choice)
                .build());
    }

    private void applyButtonPalette(final NativeAd nativeAd) {
        if (nativeAd.getMainImage() == null || null == nativeAd.getMainImage().getDrawable()) {
            return;
        }
        // The cast assumes a bitmap drawable. Color extraction then runs on the background
        // executor with the screen density.
        final BitmapDrawable drawable = (BitmapDrawable) nativeAd.getMainImage().getDrawable();
        final float density = installButton.getContext().getResources().getDisplayMetrics().density;
        Task.call(new Callable<PaletteUtils.StateListDrawableWrapper>() {
            @Override
            public PaletteUtils.StateListDrawableWrapper call() throws Exception {
                try {
                    // Any extraction error yields null, which the continuation treats as no tint.
                    return PaletteUtils.getButtonViewBgPalettedDrawable(drawable, density);
                } catch (Exception ignore) {
                }
                return null;
            }

        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<PaletteUtils.StateListDrawableWrapper, Object>() {
            @Override
            public Object then(final Task task) throws Exception {
                // Skipped once the activity is finishing, so a late result does not touch a
                // closing screen.
                if (null != task && null != task.getResult() && !isFinishing()) {
                    final PaletteUtils.StateListDrawableWrapper wrapper = (PaletteUtils.StateListDrawableWrapper) task.getResult();
                    if (null != wrapper && null != wrapper.drawable) {
                        try {
                            installButton.setTextColor(wrapper.swatch.getBodyTextColor());
                            installButton.setBackgroundDrawable(wrapper.drawable);
                        } catch (Exception ignore) {
                        }
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR).makeVoid();
    }


    public static void startAdActivity(Context context, String positionId) {
        Intent intent = new Intent(context, InterstitialAdActivity.class);
        intent.putExtra("Ad_positionId", positionId);
        // NEW_TASK is set because the wrapper passes the global SDK context, which need not be an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stark_native_interstitial_layout);
        if (null != this.getIntent()) {
            positionId = this.getIntent().getStringExtra("Ad_positionId");
            if (TextUtils.isEmpty(positionId)) {
                this.finish();
            } else {
                // get removes the entry, so the wrapper can be taken by only one activity start.
                BaseStaticaAdsWrapper adsWrapper = WrapperAdsBridge.get(positionId);
                // A missing, already taken or non-native wrapper closes the activity at once.
                if (null == adsWrapper || null == adsWrapper.mStaticNativeAd || !adsWrapper.mStaticNativeAd.isNative()) {
                    this.finish();
                } else {
                    adWrapper = adsWrapper;
                    bindViews();
                    renderAd(adsWrapper);
                }
            }
        } else {
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != nativeAd) {
            // Unbinds the ad from the views registered in prepare.
            nativeAd.clear(rootView);
        }
        // Runs even when onCreate finished early; positionId may then be null, which
        // HashMap.remove accepts.
        WrapperAdsBridge.clear(positionId);
        if (null != adWrapper) {
            InterstitialWrapperEventListener eventListener = adWrapper.getWrapperEventListener();
            if (null != eventListener) {
                // onAdClosed fires only when a wrapper was found and still holds a listener.
                eventListener.onAdClosed();
            }
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Finishing on stop means leaving the screen ends the ad, which leads to onDestroy and its
        // close callback.
        this.finish();
    }
}

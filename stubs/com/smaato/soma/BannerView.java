// Stand-in for the Smaato SOMA SDK's banner view: loads its adspace and shows its title; a tap
// opens the landing page.
package com.smaato.soma;

import android.content.Context;
import android.view.View;

import com.smaato.soma.bannerutilities.constant.BannerStatus;

import java.util.ArrayList;
import java.util.List;

import adnetwork.Placements;

public class BannerView extends BaseView {
    private final List<AdListenerInterface> adListeners = new ArrayList<>();
    private BannerStateListener stateListener;

    public BannerView(Context context) {
        super(context);
    }

    public void addAdListener(AdListenerInterface listener) {
        adListeners.add(listener);
    }

    public void setBannerStateListener(BannerStateListener listener) {
        stateListener = listener;
    }

    @Override
    public void asyncLoadNewBanner() {
        getAdSettings().request(getContext(), "banner", new AdSettings.Result() {
            @Override
            public void onServed(final Placements.Placement placement) {
                removeAllViews();
                addView(placement.bannerView(getContext(), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (stateListener != null) {
                            stateListener.onWillOpenLandingPage(BannerView.this);
                        }
                        // This stub never calls onWillCloseLandingPage, unlike Smaato's SDK, which
                        // calls it when the landing page closes.
                        placement.openClick(getContext());
                    }
                }));
                received(BannerStatus.SUCCESS, ErrorCode.NO_ERROR);
            }

            @Override
            public void onFailed(ErrorCode errorCode) {
                received(BannerStatus.ERROR, errorCode);
            }
        });
    }

    private void received(final BannerStatus status, final ErrorCode errorCode) {
        if (destroyed) {
            return;
        }
        ReceivedBannerInterface banner = new ReceivedBannerInterface() {
            @Override
            public BannerStatus getStatus() {
                return status;
            }

            @Override
            public ErrorCode getErrorCode() {
                return errorCode;
            }
        };
        for (AdListenerInterface listener : new ArrayList<>(adListeners)) {
            listener.onReceiveAd(this, banner);
        }
    }
}

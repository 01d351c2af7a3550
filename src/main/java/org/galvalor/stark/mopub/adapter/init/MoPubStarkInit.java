package org.galvalor.stark.mopub.adapter.init;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;

import java.util.Observable;
import java.util.Observer;

/**
 * Starts the MoPub SDK for the Stark MoPub adapters and tells them (its observers) a second after
 * it has started, when isInitAfterOneMinute is set.
 */
public class MoPubStarkInit extends Observable {
    public static boolean isInitAfterOneMinute;

    private static MoPubStarkInit instance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private MoPubStarkInit() {
    }

    public static synchronized MoPubStarkInit getInstance() {
        if (instance == null) {
            instance = new MoPubStarkInit();
        }
        return instance;
    }

    public void init(final Activity activity, String adUnitId) {
        if (MoPub.isSdkInitialized() || activity == null || TextUtils.isEmpty(adUnitId)) {
            return;
        }
        MoPub.initializeSdk(activity, new SdkConfiguration.Builder(adUnitId).build(), new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isInitAfterOneMinute = true;
                        setChanged();
                        notifyObservers(activity);
                    }
                }, 1000);
            }
        });
    }

    public void addObservers(Observer observer) {
        addObserver(observer);
        // MoPub started by another caller (the game ad layer) is as ready for these adapters.
        if (MoPub.isSdkInitialized()) {
            isInitAfterOneMinute = true;
        }
    }
}

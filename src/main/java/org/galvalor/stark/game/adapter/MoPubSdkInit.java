/*
 * Process-wide singleton that initializes the MoPub SDK and then notifies registered observers,
 * passing them the activity used for init. Notification runs on the main thread one second after
 * MoPub reports completion, right after StarkGameConfig.isInitAfterOneMinute is set. Observers
 * added after that notification are not told again.
 */
package org.galvalor.stark.game.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;

import java.util.Observable;
import java.util.Observer;

import org.galvalor.stark.game.common.StarkGameConfig;

/**
 * @description: 初始化 mobpub
 */
public class MoPubSdkInit extends Observable {
    public static final boolean DEBUG = false;

    public static final String TAG = "Stark.Game.MoPubSdkInit";

    private Handler mHandler;
    private static volatile MoPubSdkInit instance = null;

    private MoPubSdkInit() {

        // Main-looper handler, so observers are notified on the UI thread.
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Double-checked locking; the volatile field makes the constructed instance visible to other
     * threads.
     */
    public static MoPubSdkInit getInstance() {
        if (instance == null) {
            synchronized (MoPubSdkInit.class) {
                if (instance == null) {
                    instance = new MoPubSdkInit();
                }
            }
        }
        return instance;
    }

    public void init(final Activity activity, String appKey) {

        // SDK 已经初始化
        if (MoPub.isSdkInitialized()) {
            return;
        }

        if (activity != null && !TextUtils.isEmpty(appKey)) {
            SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(appKey).build();
            MoPub.initializeSdk(activity, sdkConfiguration,
                    new SdkInitializationListener() {
                        @Override
                        public void onInitializationFinished() {
                            // 延迟通知
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    StarkGameConfig.isInitAfterOneMinute = true;
                                    // Without setChanged, Observable.notifyObservers returns
                                    // without calling any observer.
                                    setChanged();
                                    notifyObservers(activity);
                                }
                            }, 1000);


                        }
                    });
        }


    }

    public void addObservers(Observer observer) {
        this.addObserver(observer);
    }
}

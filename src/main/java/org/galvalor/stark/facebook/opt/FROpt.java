package org.galvalor.stark.facebook.opt;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.ads.AudienceNetworkActivity;

import java.util.Random;

public class FROpt {
    private static final String TAG = "Stark.FROpt";
    public static final boolean DEBUG = false;

    private static Handler sHandler = new Handler(Looper.getMainLooper());

    public static void register(Application application) {
        if (application == null) {
            return;
        }
        final Context context = application.getApplicationContext();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(final Activity activity, Bundle savedInstanceState) {
                if (activity instanceof AudienceNetworkActivity) {
                    if (FCROptConfig.getInstance(context).isEnableFROpt()) {
                        final long freezeTime = FCROptConfig.getInstance(context).getFROptTime();
                        // Random duration between half and all of the configured time
                        final long dstDuration = freezeTime / 2 + (long) (freezeTime / 2 * new Random().nextDouble());
                        ((AudienceNetworkActivity) activity).addBackButtonInterceptor(new AudienceNetworkActivity.BackButtonInterceptor() {

                            private long createTime = System.currentTimeMillis();
                            @Override
                            public boolean interceptBackButton() {
                                final boolean intercept = System.currentTimeMillis() - createTime < dstDuration;

                                if (intercept && !sHandler.hasMessages(0)) {
                                    long delay = dstDuration - (System.currentTimeMillis() - createTime);
                                    sHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                activity.onBackPressed();
                                            } catch (Exception e) {
                                            }
                                        }
                                    }, delay);
                                }
                                return intercept;
                            }
                        });
                    }
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                sHandler.removeCallbacksAndMessages(null);
            }
        });
    }
}

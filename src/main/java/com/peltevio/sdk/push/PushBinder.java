/*
 * Keeps the device's push token bound to the client id on the server, re-binding only when it is
 * needed. start captures the app context and registers a receiver. It then runs bootstrap and
 * rebindIfNeeded on the shared executor, and each later screen-on repeats the check while nothing
 * is bound. The decision rests on PushPrefs keys for the token, the version code and the last bind
 * time, plus a pending token kept in FcmTokenStore. bind records the attempt time and, on success,
 * saves the token and version code. start must run first, because every other method reads the
 * context it sets.
 */
package com.peltevio.sdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.peltevio.sdk.push.fcm.FcmTokenStore;

import org.json.JSONObject;

import unnamed.PackageUtils;
import unnamed.PushBootstrap;
import unnamed.PushClient;
import unnamed.PushPrefs;
import unnamed.RequestCallback;
import unnamed.SdkCore;
import unnamed.Singleton;

public class PushBinder {

    /**
     * Becomes true only after the server accepts a bind and false after any failed one. While it
     * is true, the screen-on receiver and rebindIfNeeded do nothing.
     */
    private boolean bound = false;
    /**
     * Null until start runs.
     */
    private Context context;
    private Bundle extras;

    public Bundle getExtras() {
        return extras;
    }

    private PushBinder() {

    }

    /**
     * Also registered for the message action in start, but it reacts only to screen-on, and only
     * while nothing is bound.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                if (!bound) {
                    rebindIfNeeded();
                }
            }
        }
    };

    private static final Singleton<PushBinder> instance = new Singleton<PushBinder>() {
        @Override
        protected PushBinder create() {
            return new PushBinder();
        }
    };

    public static PushBinder getInstance() {
        return instance.get();
    }

    /**
     * 获取fcm token并按需绑定
     */
    private void rebindIfNeeded() {
        // Nothing happens without a client id. After an app update the local token is moved to the
        // pending slot and cleared, so a new bind follows. With no local token, the pending token
        // is bound only once the interval has expired. With a local token, only a "local" result
        // is logged.
        String udid = SdkCore.getClientId();
        if (!TextUtils.isEmpty(udid) && !bound) {
            // 读取 token
            String fcmToken = PushPrefs.getString(context, "_fcm_token");
            // 对比 vc
            String fcmVC = PushPrefs.getString(context, "_vc");
            if (!TextUtils.isEmpty(fcmVC)) {
                // vc 不同，清空token
                boolean overUpdate = SdkCore.getVersionCode() != Integer.parseInt(fcmVC);
                if (overUpdate) {
                    FcmTokenStore.setPendingToken(context, fcmToken);
                    PushPrefs.putString(context, "_fcm_token", "");
                    // Clearing the bind time makes isBindExpired read 0 and report expired, so the
                    // pending token is bound right away.
                    PushPrefs.putString(context, "_bind_time", "");
                    fcmToken = "";
                }
            }
            if (TextUtils.isEmpty(fcmToken)) {
                if (isBindExpired()) {
                    fcmToken = FcmTokenStore.getPendingToken(context);
                    if (!TextUtils.isEmpty(fcmToken)) {
                        bind(fcmToken);
                    }
                }
            } else {
                Bundle payload = new Bundle();
                payload.putString("name_s", "_push");
                payload.putString("action_s", "bind");
                payload.putString("result_code_s", "local");
                PushSdk.getAlexLogWatcher().log(67244405, payload);
            }
        }

    }

    /**
     * Shared by the non-zero return code path and the request failure path of bind.
     */
    private void reportBindError() {
        Bundle payload = new Bundle();
        payload.putString("name_s", "_push");
        payload.putString("action_s", "bind");
        payload.putString("result_code_s", "error");
        PushSdk.getAlexLogWatcher().log(67244405, payload);
    }

    /**
     * Expired when the clock reads earlier than the last bind (clock set back) or the configured
     * number of hours has passed. A missing or unparseable time counts as 0, so it is expired.
     * Example with 8 hours: last 1,000,000 and now 30,000,000 gives 29,000,000 > 28,800,000, which
     * is true.
     */
    private boolean isBindExpired() {
        long current_time = System.currentTimeMillis();
        long last_time = 0;
        try {
            last_time = Long.valueOf(PushPrefs.getString(context, "_bind_time"));
        } catch (NumberFormatException ignore) {
        }

        int tmp = PushSdkProp.getInstance().getBindInterval();
        // The interval is in hours. 8 hours gives 8 * 60 * 60 * 1000 = 28,800,000 ms, computed in
        // long arithmetic.
        return current_time < last_time || current_time - last_time > tmp * 60L *
                60 * 1000;
    }

    /**
     * Empty tokens are ignored. The request runs on the shared executor. On failure the pending
     * token is kept, so a later check can retry once the interval allows.
     */
    public void bind(final String token) {
        if(!TextUtils.isEmpty(token)) {
            TaskExecutor.getInstance().getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    // Written before the request, so even a failed attempt holds off the next
                    // retry until the bind interval passes.
                    PushPrefs.putString(context, "_bind_time",
                            String.valueOf(System.currentTimeMillis()));
                    PushClient.bind(context, SdkCore.getClientId(), token,
                            new RequestCallback(context) {
                                @Override
                                public void onResponse(int retcode, String rawResponse, JSONObject appdataJson,
                                              Bundle extras) {
                                    if (retcode == 0) {
                                        // Clears the pending token so rebindIfNeeded won't bind it
                                        // again.
                                        FcmTokenStore.setPendingToken(getContext(), "");
                                        PushPrefs.putString(getContext(), "_fcm_token", token);
                                        // Compared with the current version code in rebindIfNeeded
                                        // to detect an app update.
                                        PushPrefs.putString(getContext(), "_vc",
                                                PackageUtils.getVersionCode(getContext()) + "");
                                        bound = true;
                                        // 上报绑定成功
                                        Bundle payload = new Bundle();
                                        payload.putString("name_s", "_push");
                                        payload.putString("action_s", "bind");
                                        payload.putString("result_code_s", "server");
                                        PushSdk.getAlexLogWatcher().log(67244405, payload);
                                    } else {
                                        bound = false;
                                        reportBindError();
                                    }
                                }

                                @Override
                                public void onFailure(Exception e) {
                                    bound = false;
                                    reportBindError();
                                }
                            });
                }
            });
        }
    }

    /**
     * Registration failures are ignored. Bootstrap and the first rebind check run off the calling
     * thread, in that order.
     */
    public void start() {
        context = PushSdk.getAppContext();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.peltevio.push.onreceivemsg");
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        try {
            context.registerReceiver(screenReceiver, intentFilter);
        } catch (Exception ignore) {
        }

        TaskExecutor.getInstance().getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                PushBootstrap.init();
                rebindIfNeeded();
            }
        });

    }

}

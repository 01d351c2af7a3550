/*
 * Default PushHandler. It logs every message that carries data, then shows it as a notification
 * and marks it shown in PushClient, unless a subclass's interceptMessage claims it.
 */
package com.peltevio.sdk.push;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.peltevio.sdk.push.model.PushData;
import com.peltevio.sdk.push.model.PushMessage;

import unnamed.PushClient;
import unnamed.PushDataParser;
import unnamed.PushHandler;
import unnamed.PushNotifier;

public class PushMessageHandler extends PushHandler {

    /**
     * 消息拦截
     *
     * @return {@code true} 表示已拦截，PushSDK对消息不做任何展示处理
     */
    protected boolean interceptMessage(Context context, PushMessage message, PushData pushData) {
        // The default never intercepts. Override it to return true and display the message
        // yourself.
        return false;
    }

    @Override
    public boolean handleMessage(PushMessage message, Context context) {
        // Returns true only when the message was shown. Null messages or messages with empty data
        // return false without logging. Intercepted messages are still logged but return false.
        if (message != null && !TextUtils.isEmpty(message.data)) {
            PushData pushData = PushDataParser.parse(message.data);

            // 上报收到消息
            Bundle payload = new Bundle();
            payload.putString("name_s", "_push");
            payload.putString("action_s", "push_receive_message");
            payload.putString("trigger_s", message.trigger);
            payload.putString("type_s", "" + pushData.getType());
            payload.putString("url_s", pushData.getUrl());
            PushSdk.getAlexLogWatcher().log(67244405, payload);

            if (!interceptMessage(context, message, pushData)) {
                PushNotifier.show(context, pushData, message.trigger);
                PushClient.markShown(context, message);
                return true;
            }
        }
        return false;
    }
}

/*
 * Routes push messages to handlers registered per message type. start registers a receiver for the
 * message action and creates a Handler on the main looper. Each broadcast makes the receiver load
 * pending messages on the shared executor and post them as message 101. The Handler then calls
 * dispatchMessages on the main thread, which looks up each message's handler by its type string.
 * putHandler fills the map, so only handlers registered before a batch is dispatched receive it.
 */
package com.peltevio.sdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.peltevio.sdk.push.model.PushMessage;

import java.util.HashMap;
import java.util.List;

import unnamed.PushClient;
import unnamed.PushHandler;
import unnamed.Singleton;

public class PushDispatcher {

    /**
     * Keys are action strings. dispatchMessages matches them against String.valueOf of each
     * message's type.
     */
    private final HashMap<String, PushHandler> handlers = new HashMap<>();
    /**
     * Captured when the singleton is created, or taken from PushSdk's app context when start
     * registers the receiver if it was not yet set then.
     */
    private Context context = PushSdk.getAppContext();
    /**
     * Null until start. Batches loaded while it is null are dropped.
     */
    private Handler handler;

    private PushDispatcher() {
    }

    private static final Singleton<PushDispatcher> instance = new Singleton<PushDispatcher>() {
        @Override
        protected PushDispatcher create() {
            return new PushDispatcher();
        }
    };

    public static PushDispatcher getInstance() {
        return instance.get();
    }


    /**
     * Loading happens off the main thread. A null or empty result posts nothing.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (intent != null && "com.peltevio.push.onreceivemsg".equals(intent
                    .getAction())) {
                TaskExecutor.getInstance().getExecutor().submit(new Runnable() {
                    @Override
                    public void run() {
                        List<PushMessage> pushMessages = PushClient.loadMessages(context);
                        if (pushMessages == null || pushMessages.isEmpty()) {
                            return;
                        }
                        Message message = new Message();
                        message.what = 101;
                        message.obj = pushMessages;
                        if (handler != null) {
                            handler.sendMessage(message);
                        }
                    }
                });
            }
        }
    };

    /**
     * Goes through the list in order, skipping null messages and skipping everything when no
     * handler is registered. An exception from one handler is swallowed, so the later messages
     * still reach their handlers. Example: a message of type 3 goes to the handler stored under
     * "3".
     */
    private void dispatchMessages(final Context context, List<PushMessage> pushMessages) {
        PushMessage msg;
        final int cnt = pushMessages.size();
        for (int i = 0; i < cnt; i++) {
            msg = pushMessages.get(i);
            if (msg == null || handlers.size() <= 0) {
                continue;
            }

            final PushHandler handler = handlers.get(String.valueOf(msg
                    .type));
            if (handler != null) {
                try {
                    handler.handleMessage(msg, context);
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Does nothing when PushSdk has no app context yet, which is the case before newBuilder has
     * run. The Handler is created only once, even if start is called again.
     */
    private void registerReceiver() {
        Context appContext = PushSdk.getAppContext();
        if (appContext != null) {
            if (context == null) {
                context = appContext;
            }
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.peltevio.push.onreceivemsg");
            try {
                context.registerReceiver(messageReceiver, intentFilter);
            } catch (Exception ignore) {

            }
            if (handler == null) {
                // Uses the main looper, so every PushHandler.handleMessage call runs on the main
                // thread.
                handler = new Handler(context.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            case 101:
                                List<PushMessage> messages = (List<PushMessage>) msg.obj;
                                dispatchMessages(context, messages);
                                break;
                            default:
                                break;
                        }
                    }
                };
            }
        }
    }

    /**
     * A null handler or an empty action is ignored, and a second handler for the same action
     * replaces the first. onRegistered is called only for numeric actions, e.g. "7" gives
     * onRegistered(7), while "news" is stored without a callback.
     */
    public void putHandler(String action, PushHandler handler) {
        if (handler == null || TextUtils.isEmpty(action)) {
            return;
        }
        handlers.remove(action);
        handlers.put(action, handler);
        try {
            int actionCode = Integer.parseInt(action);
            handler.onRegistered(actionCode);
        } catch (NumberFormatException ignore) {
        }
    }

    public void start() {
        registerReceiver();
    }

}

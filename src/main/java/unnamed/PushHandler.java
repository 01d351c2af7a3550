package unnamed;

import android.content.Context;

import com.peltevio.sdk.push.model.PushMessage;

/**
 * Handles the push messages of the action it is registered for (PushSdk.registerMessageHandler),
 * on the main thread.
 */
public abstract class PushHandler {

    /**
     * @return true when the message was shown
     */
    public abstract boolean handleMessage(PushMessage message, Context context);

    /**
     * Called with the action when it is a number, that is a message type.
     */
    public void onRegistered(int actionCode) {
    }
}

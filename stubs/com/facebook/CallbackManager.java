// Stand-in for the Facebook Android SDK: the callback manager an activity hands its
// onActivityResult to; it passes each result to the login or share flow of its request code.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {

    /**
     * A flow waiting for the result of the activity it started.
     */
    public interface ResultHandler {
        void onResult(int resultCode, Intent data);
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    private final Map<Integer, ResultHandler> handlers = new HashMap<>();

    public void register(int requestCode, ResultHandler handler) {
        handlers.put(requestCode, handler);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultHandler handler = handlers.get(requestCode);
        if (handler == null) {
            return false;
        }
        handler.onResult(resultCode, data);
        return true;
    }

    /**
     * Hands a result that the Facebook app sent back to a callback: canceled, an "error" extra, or
     * success, which is built from the result's extras.
     */
    public static <T> void dispatch(int resultCode, Intent data, f<T> callback, T success) {
        if (data != null && data.hasExtra("error")) {
            callback.a(new i(data.getStringExtra("error")));
        } else if (resultCode != android.app.Activity.RESULT_OK || success == null) {
            callback.a();
        } else {
            callback.a(success);
        }
    }
}

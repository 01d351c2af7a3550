package io.flutter.facade;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.CallbackManager;

/**
 * Base of the Facebook screens: its callback manager gets the activity's results, and the hook
 * onFinishing() runs as the screen finishes, before the result is handed back.
 */
public abstract class BaseFacebookActivity extends Activity {

    protected CallbackManager callbackManager;

    protected abstract void onFinishing();

    protected void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callbackManager = CallbackManager.Factory.create();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        onFinishing();
        super.finish();
    }
}

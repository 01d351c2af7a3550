package io.flutter.facade;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.CallbackManager;

/**
 * Base of the Facebook screens: its callback manager gets the activity's results, and the hook
 * a() runs as the screen finishes, before the result is handed back.
 */
public abstract class b extends Activity {

    protected CallbackManager a_3;

    protected abstract void a();

    protected void a(String tag, String msg) {
        Log.d(tag, msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a_3 = CallbackManager.Factory.create();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        a_3.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        a();
        super.finish();
    }
}

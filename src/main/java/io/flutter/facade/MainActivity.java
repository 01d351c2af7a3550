package io.flutter.facade;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * The app's main screen, where the Flutter host shows the game centre. It is opened by the
 * launcher, or by GameCenterManager with from=1 and source "push".
 */
public class MainActivity extends Activity {
    private static final String TAG = "MainActivity";

    public static void startThisActivity(Activity activity, int from, String source) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("source", source);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "started, from=" + getIntent().getIntExtra("from", -1)
                + " source=" + getIntent().getStringExtra("source"));
    }
}

// Stand-in for the IronSource mediation SDK's full-screen ad activity: shows the headline of a
// rewarded video or interstitial; a tap on it is a click, leaving it (back) closes the ad.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class FullScreenAdActivity extends Activity {
    private static final String EXTRA_KEY = "com.ironsource.mediationsdk.AD_KEY";
    private static final Map<String, Presentation> PENDING = new HashMap<>();

    private Presentation presentation;

    abstract static class Presentation {
        final String headline;

        Presentation(String headline) {
            this.headline = headline;
        }

        abstract void onShown();

        abstract void onClicked();

        abstract void onClosed();
    }

    static void show(Context context, Presentation presentation) {
        String key = String.valueOf(System.identityHashCode(presentation));
        PENDING.put(key, presentation);
        context.startActivity(new Intent(context, FullScreenAdActivity.class)
                .putExtra(EXTRA_KEY, key).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presentation = PENDING.remove(getIntent().getStringExtra(EXTRA_KEY));
        if (presentation == null) {
            finish();
            return;
        }
        TextView content = new TextView(this);
        content.setText(presentation.headline);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presentation.onClicked();
            }
        });
        setContentView(content);
        presentation.onShown();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presentation != null) {
            presentation.onClosed();
        }
    }
}

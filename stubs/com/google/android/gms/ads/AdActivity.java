// Stand-in for com.google.android.gms.ads.AdActivity (Google Mobile Ads SDK): the full-screen
// activity in which interstitial and rewarded ads are shown.
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class AdActivity extends Activity {
    private static final String EXTRA_AD_KEY = "com.google.android.gms.ads.AD_KEY";
    private static final Map<String, Presentation> PENDING = new HashMap<>();

    private Presentation presentation;

    /**
     * What a full-screen ad does while its activity is up.
     */
    public interface Presentation {
        String getHeadline();

        void onShown(Activity activity);

        void onClicked(Activity activity);

        void onClosed();
    }

    public static void show(Context context, Presentation presentation) {
        String key = String.valueOf(System.identityHashCode(presentation));
        PENDING.put(key, presentation);
        Intent intent = new Intent(context, AdActivity.class);
        intent.putExtra(EXTRA_AD_KEY, key);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presentation = PENDING.remove(getIntent().getStringExtra(EXTRA_AD_KEY));
        if (presentation == null) {
            finish();
            return;
        }
        TextView content = new TextView(this);
        content.setText(presentation.getHeadline());
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presentation.onClicked(AdActivity.this);
            }
        });
        setContentView(content);
        presentation.onShown(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presentation != null) {
            presentation.onClosed();
        }
    }
}

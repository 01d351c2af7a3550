// Stand-in for com.facebook.ads.AudienceNetworkActivity (Audience Network SDK): the full-screen
// activity in which interstitial and rewarded ads are shown; Back closes it unless an interceptor
// takes it.
package com.facebook.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AudienceNetworkActivity extends Activity {
    private static final String EXTRA_AD_KEY = "com.facebook.ads.AD_KEY";
    private static final Map<String, Presentation> PENDING = new HashMap<>();

    private final List<BackButtonInterceptor> interceptors = new ArrayList<>();
    private Presentation presentation;

    public interface BackButtonInterceptor {
        boolean interceptBackButton();
    }

    /**
     * What a full-screen ad does while its activity is up.
     */
    interface Presentation {
        String getHeadline();

        void onShown();

        void onClicked(Activity activity);

        void onClosed();
    }

    static void show(Context context, Presentation presentation) {
        String key = String.valueOf(System.identityHashCode(presentation));
        PENDING.put(key, presentation);
        Intent intent = new Intent(context, AudienceNetworkActivity.class);
        intent.putExtra(EXTRA_AD_KEY, key);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void addBackButtonInterceptor(BackButtonInterceptor interceptor) {
        interceptors.add(interceptor);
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
                presentation.onClicked(AudienceNetworkActivity.this);
            }
        });
        setContentView(content);
        presentation.onShown();
    }

    @Override
    public void onBackPressed() {
        for (BackButtonInterceptor interceptor : interceptors) {
            if (interceptor.interceptBackButton()) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presentation != null) {
            presentation.onClosed();
        }
    }
}

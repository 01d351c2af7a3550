// Base of the full-screen ad activities of the ad SDK stand-ins in stubs/ (AdScreen and the
// SDK-named ones the manifest lists: AdActivity, AudienceNetworkActivity, AppLovinInterstitialActivity,
// the MoPub and IronSource FullScreenAdActivity, CBImpressionActivity): shows an ad's headline; a
// tap is a click; leaving the screen (Back or close) closes the ad.
package adnetwork;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class BaseAdScreen extends Activity {
    private static final String EXTRA_KEY = "adnetwork.AD_KEY";
    private static final Map<String, Ad> PENDING = new HashMap<>();

    private Ad ad;

    /**
     * What a full-screen ad tells its SDK while its screen is up.
     */
    public abstract static class Ad {
        private final String headline;

        public Ad(String headline) {
            this.headline = headline;
        }

        public void onShown(Activity activity) {
        }

        public void onClicked(Activity activity) {
        }

        public void onClosed() {
        }
    }

    /**
     * Starts the screen for the ad, in a new task if asked or if the context is no activity.
     */
    public static void show(Context context, Class<? extends BaseAdScreen> screen, Ad ad, boolean newTask) {
        String key = String.valueOf(System.identityHashCode(ad));
        PENDING.put(key, ad);
        Intent intent = new Intent(context, screen).putExtra(EXTRA_KEY, key);
        if (newTask || !(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = PENDING.remove(getIntent().getStringExtra(EXTRA_KEY));
        if (ad == null) {
            finish();
            return;
        }
        TextView content = new TextView(this);
        content.setText(ad.headline);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.onClicked(BaseAdScreen.this);
            }
        });
        setContentView(content);
        ad.onShown(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ad != null) {
            ad.onClosed();
        }
    }
}

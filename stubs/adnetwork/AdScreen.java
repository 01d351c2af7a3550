// Stand-in for the networks' full-screen ad activities (part of the ad network service stand-in,
// see Placements): shows a placement's title; a tap is a click; the video has run once the
// placement's .duration.ms has passed while shown; leaving the screen closes the ad.
package adnetwork;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class AdScreen extends Activity {
    private static final String EXTRA_KEY = "adnetwork.AD_KEY";
    private static final Map<String, Presentation> PENDING = new HashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Presentation presentation;
    private boolean completed;

    /**
     * What a full-screen ad tells its SDK while its screen is up.
     */
    public abstract static class Presentation {
        public final Placements.Placement placement;

        public Presentation(Placements.Placement placement) {
            this.placement = placement;
        }

        public void onShown() {
        }

        /**
         * A tap: by default the landing page opens.
         */
        public void onClicked(Activity activity) {
            placement.openClick(activity);
        }

        public void onCompleted() {
        }

        public void onClosed(boolean completed) {
        }
    }

    public static void show(Context context, Presentation presentation) {
        String key = String.valueOf(System.identityHashCode(presentation));
        PENDING.put(key, presentation);
        Intent intent = new Intent(context, AdScreen.class).putExtra(EXTRA_KEY, key);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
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
        content.setText(presentation.placement.get("title"));
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presentation.onClicked(AdScreen.this);
            }
        });
        setContentView(content);
        presentation.onShown();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                completed = true;
                presentation.onCompleted();
            }
        }, presentation.placement.getLong("duration.ms"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (presentation != null) {
            presentation.onClosed(completed);
        }
    }
}

// Stand-in for the networks' full-screen ad activities (part of the ad network service stand-in,
// see Placements), on the shared BaseAdScreen: shows a placement's title; a tap is a click; the
// video has run once the placement's .duration.ms has passed while shown; leaving the screen
// closes the ad.
package adnetwork;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AdScreen extends BaseAdScreen {

    /**
     * What a full-screen ad tells its SDK while its screen is up.
     */
    public abstract static class Presentation extends Ad {
        public final Placements.Placement placement;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private boolean completed;

        public Presentation(Placements.Placement placement) {
            super(placement.get("title"));
            this.placement = placement;
        }

        @Override
        public final void onShown(Activity activity) {
            onShown();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    completed = true;
                    onCompleted();
                }
            }, placement.getLong("duration.ms"));
        }

        public void onShown() {
        }

        /**
         * A tap: by default the landing page opens.
         */
        @Override
        public void onClicked(Activity activity) {
            placement.openClick(activity);
        }

        public void onCompleted() {
        }

        @Override
        public final void onClosed() {
            handler.removeCallbacksAndMessages(null);
            onClosed(completed);
        }

        public void onClosed(boolean completed) {
        }
    }

    public static void show(Context context, Presentation presentation) {
        show(context, AdScreen.class, presentation, false);
    }
}

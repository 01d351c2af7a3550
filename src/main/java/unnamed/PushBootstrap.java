package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.peltevio.sdk.push.PushSdk;

/**
 * Run once as push starts: makes the notification channel the pushes are shown in.
 */
public class PushBootstrap {

    static final String CHANNEL_ID = "push";

    public static void init() {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) PushSdk.getAppContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "push",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
    }
}

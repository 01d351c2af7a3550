package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.peltevio.sdk.push.PushCallbackHolder;
import com.peltevio.sdk.push.PushLinkReceiver;
import com.peltevio.sdk.push.model.PushData;

/**
 * Shows a push as a notification: its title and text, with the small icon of the host's resources
 * for its style. A tap opens the app with from=1 and source "push", or, when the push has a link,
 * hands the link to the host's callbacks through PushLinkReceiver.
 */
public class PushNotifier {

    private static int nextId = (int) System.currentTimeMillis();

    public static void show(Context context, PushData data, String trigger) {
        NotifyResources resources = PushCallbackHolder.getCallbacks().getNotifyResources(
                data.getStyle());
        Intent open = context.getPackageManager().getLaunchIntentForPackage(
                context.getPackageName());
        open.putExtra("from", 1);
        open.putExtra("source", "push");
        int id = nextId++;
        PendingIntent tap = PendingIntent.getActivity(context, id, open,
                PendingIntent.FLAG_UPDATE_CURRENT);
        if (!TextUtils.isEmpty(data.getUrl())) {
            tap = PendingIntent.getBroadcast(context, id, new Intent(context, PushLinkReceiver.class)
                    .putExtra(PushLinkReceiver.EXTRA_URL, data.getUrl())
                    .putExtra(PushLinkReceiver.EXTRA_OPEN_PAGE_STYLE, data.getOpenPageStyle()),
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(context, PushBootstrap.CHANNEL_ID)
                : new Notification.Builder(context);
        builder.setSmallIcon(resources.smallIcon)
                .setContentTitle(data.getTitle())
                .setContentText(data.getText())
                .setAutoCancel(true)
                .setContentIntent(tap);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(id, builder.build());
    }
}

// Stand-in for com.tools.athene.ClickHelper (the offer click/deep-link library, not served by any
// registry): fires an offer's click URLs and opens the offered app, or its store page when the
// app is not installed.
package com.tools.athene;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.HttpURLConnection;
import java.net.URL;

public class ClickHelper {

    public static void handleClick(Context context, AdReport report) {
        final String[] clickUrls = report.clickUrls;
        if (clickUrls != null && clickUrls.length > 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (String url : clickUrls) {
                        try {
                            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                            connection.getResponseCode();
                            connection.disconnect();
                        } catch (Exception ignored) {
                            // a failed tracker does not stop the others
                        }
                    }
                }
            }).start();
        }
        if (report.getType() != AdReport.TYPE_APP) {
            return;
        }
        Intent intent = isDeepLink(context, report)
                ? context.getPackageManager().getLaunchIntentForPackage(report.packageName)
                : new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + report.packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * An app offer whose app is already installed opens the app itself.
     */
    public static boolean isDeepLink(Context context, AdReport report) {
        return report.getType() == AdReport.TYPE_APP
                && context.getPackageManager().getLaunchIntentForPackage(report.packageName) != null;
    }
}

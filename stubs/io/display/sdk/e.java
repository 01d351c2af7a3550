// Stand-in for the display.io SDK's activity base: opens an ad's click URL.
package io.display.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class e extends Activity {

    public void a(String url) {
        if (!TextUtils.isEmpty(url)) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * An app install click: the URL leads to the app (id) of the campaign (cpnId).
     */
    public void a(String url, String appId, String cpnId) {
        a(url);
    }
}

package com.peltevio.sdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Where a tap on the notification of a push with a link arrives: the link and its way of opening
 * go to the host's callbacks.
 */
public class PushLinkReceiver extends BroadcastReceiver {

    public static final String EXTRA_URL = "url";
    public static final String EXTRA_OPEN_PAGE_STYLE = "open_page_style";

    @Override
    public void onReceive(Context context, Intent intent) {
        PushCallbackHolder.getCallbacks().loadUrlByLiteBrowser(intent.getStringExtra(EXTRA_URL),
                intent.getStringExtra(EXTRA_OPEN_PAGE_STYLE));
    }
}

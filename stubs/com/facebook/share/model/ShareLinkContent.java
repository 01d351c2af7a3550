// Stand-in for the Facebook Android SDK: a link to share, made by its builder a.
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent {

    private final Uri link;

    private ShareLinkContent(Uri link) {
        this.link = link;
    }

    public Uri getLink() {
        return link;
    }

    public static class a {
        private Uri link;

        public a a(Uri link) {
            this.link = link;
            return this;
        }

        public ShareLinkContent a() {
            return new ShareLinkContent(link);
        }
    }
}

// Stand-in for com.tools.athene.AdReport (the offer click/deep-link library, not served by any
// registry): the description of one offer click.
package com.tools.athene;

import android.text.TextUtils;

public class AdReport {
    /**
     * An offer that installs an app, i.e. one with a package name.
     */
    public static final int TYPE_APP = 4;
    public static final int TYPE_OTHER = 0;

    String sessionId;
    String adId;
    String packageName;
    String title;
    String imageUrl;
    String coverUrl;
    int category;
    long deadline;
    String[] impressionUrls;
    int versionCode;
    String[] clickUrls;
    String tag;

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setDeadline(long deadline) {
        this.deadline = deadline;
    }

    public void setImpressionUrls(String[] impressionUrls) {
        this.impressionUrls = impressionUrls;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setClickUrls(String[] clickUrls) {
        this.clickUrls = clickUrls;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getType() {
        return TextUtils.isEmpty(packageName) ? TYPE_OTHER : TYPE_APP;
    }
}

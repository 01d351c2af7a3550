// Stand-in for com.unity3d.ads.metadata.MetaData (Unity Ads SDK): settings handed to the SDK, such
// as the user's consent, which the stand-in, with the same placements either way, does not need.
package com.unity3d.ads.metadata;

import android.content.Context;

public class MetaData {

    public MetaData(Context context) {
    }

    public boolean set(String key, Object value) {
        return true;
    }

    public void commit() {
    }
}

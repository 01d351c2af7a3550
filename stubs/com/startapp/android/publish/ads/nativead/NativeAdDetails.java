// Stand-in for one StartApp native ad: its assets, and the views whose tap opens its landing page.
package com.startapp.android.publish.ads.nativead;

import android.content.Context;
import android.view.View;

import java.util.Collections;
import java.util.List;

import adnetwork.Placements;

public class NativeAdDetails {
    private final Context context;
    private final Placements.Placement placement;

    NativeAdDetails(Context context, Placements.Placement placement) {
        this.context = context;
        this.placement = placement;
    }

    public String getTitle() {
        return placement.get("title");
    }

    public String getDescription() {
        return placement.get("text");
    }

    public String getImageUrl() {
        return placement.get("image");
    }

    public String getSecondaryImageUrl() {
        return placement.get("icon");
    }

    public float getRating() {
        String rating = placement.get("rating");
        return rating == null ? 0 : Float.parseFloat(rating);
    }

    public void registerViewForInteraction(View view) {
        registerViewForInteraction(view, Collections.singletonList(view));
    }

    /**
     * This stub only sets click handlers and reports no impression, unlike the StartApp SDK, which
     * also tracks the view's impression from this call.
     */
    public void registerViewForInteraction(View view, List<View> clickViews) {
        for (View clickView : clickViews) {
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    placement.openClick(context);
                }
            });
        }
    }
}

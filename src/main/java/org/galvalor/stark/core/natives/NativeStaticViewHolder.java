/*
 * Builds a holder from a NativeViewBinder by looking up each element id under the ad's main view.
 * Each view found is recorded twice: in a list of clickable views, and in a map from view id to
 * its element type. The typed getters expose only views of the expected class. The nested
 * Companion supplies fromViewBinder as a static entry point, and the private constructor makes it
 * the only way to get a holder.
 */
package org.galvalor.stark.core.natives;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.galvalor.stark.openapi.AdIconView;
import org.galvalor.stark.openapi.NativeMediaView;
import org.galvalor.stark.openapi.NativeViewBinder;

/**
 * The host's views of one native ad, found under the main view by the binder's ids. A view of the
 * wrong type for its slot (e.g. a plain ImageView as icon) leaves that slot null.
 */
public class NativeStaticViewHolder {
    /**
     * Single shared factory; callers write NativeStaticViewHolder.Companion.fromViewBinder(...).
     */
    public static final Companion Companion = new Companion();

    private View mainView;
    private TextView titleView;
    private TextView textView;
    private View callToActionView;
    private NativeMediaView mediaView;
    private ImageView mainImageView;
    private AdIconView adIconView;
    private ViewGroup adChoiceViewGroup;
    /**
     * Every view found for a bound id, in bind order: title, text, icon, media, call to action. A
     * view of the wrong class for its slot is still included.
     */
    private final List<View> views = new ArrayList<>();
    /**
     * Keyed by the binder id, so two elements bound to the same id leave the later element's type
     * in the map.
     */
    private final HashMap<Integer, Companion.AdElementEntry> adElementViewMap = new HashMap<>();

    private NativeStaticViewHolder() {
    }

    public View getMainView() {
        return mainView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getTextView() {
        return textView;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public NativeMediaView getMediaView() {
        return mediaView;
    }

    public ImageView getMainImageView() {
        return mainImageView;
    }

    public AdIconView getAdIconView() {
        return adIconView;
    }

    public ViewGroup getAdChoiceViewGroup() {
        return adChoiceViewGroup;
    }

    /**
     * The bound element views, which take the ad's clicks.
     */
    public List<View> getViews() {
        return views;
    }

    public HashMap<Integer, Companion.AdElementEntry> getAdElementViewMap() {
        return adElementViewMap;
    }

    public static final class Companion {
        private Companion() {
        }

        public NativeStaticViewHolder fromViewBinder(View mainView, NativeViewBinder binder) {
            NativeStaticViewHolder holder = new NativeStaticViewHolder();
            holder.mainView = mainView;
            // With no main view or binder, the holder has only mainView and empty views and map.
            if (mainView == null || binder == null) {
                return holder;
            }
            View title = holder.bind(binder.titleId, AdElementType.TITLE);
            holder.titleView = title instanceof TextView ? (TextView) title : null;
            View text = holder.bind(binder.textId, AdElementType.TEXT);
            holder.textView = text instanceof TextView ? (TextView) text : null;
            View icon = holder.bind(binder.iconImageId, AdElementType.ICON_IMAGE);
            holder.adIconView = icon instanceof AdIconView ? (AdIconView) icon : null;
            // The element type depends on the view's class: a NativeMediaView is recorded as
            // MEDIA_VIEW, and anything else under that id as MAIN_IMAGE.
            View media = holder.bind(binder.mediaViewId,
                    mainView.findViewById(binder.mediaViewId) instanceof NativeMediaView
                            ? AdElementType.MEDIA_VIEW : AdElementType.MAIN_IMAGE);
            holder.mediaView = media instanceof NativeMediaView ? (NativeMediaView) media : null;
            // mediaViewId serves both slots; which getter returns the view depends on its class.
            holder.mainImageView = media instanceof ImageView ? (ImageView) media : null;
            holder.callToActionView = holder.bind(binder.callToActionId, AdElementType.CALL_TO_ACTION);
            // The AdChoices container is looked up but not bound, so it is neither in views nor in
            // the element map.
            View adChoice = binder.adChoiceViewGroupId == 0 ? null : mainView.findViewById(binder.adChoiceViewGroupId);
            holder.adChoiceViewGroup = adChoice instanceof ViewGroup ? (ViewGroup) adChoice : null;
            return holder;
        }

        /**
         * One element of the ad and the view that shows it.
         */
        public static final class AdElementEntry {
            private final AdElementType adElementType;

            AdElementEntry(AdElementType adElementType) {
                this.adElementType = adElementType;
            }

            public AdElementType getAdElementType() {
                return adElementType;
            }
        }
    }

    /**
     * An id of 0 means the binder left the element unset, and the element is skipped. A duplicate
     * id adds the same view to views twice: with titleId equal to textId, the list holds it twice
     * and the map says TEXT.
     */
    private View bind(int id, AdElementType type) {
        View view = id == 0 ? null : mainView.findViewById(id);
        if (view != null) {
            views.add(view);
            adElementViewMap.put(id, new Companion.AdElementEntry(type));
        }
        return view;
    }
}

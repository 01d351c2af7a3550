/*
 * FrameLayout that fills a view holder's media container with one child. That child is either a
 * caller-supplied view stretched to match the parent, or a new ImageView that loads the given URL.
 * The container it fills is the holder's getMediaView, not necessarily this view. mainImageView
 * keeps the ImageView from the latest image-path call for getMainImageView.
 */
package org.galvalor.stark.openapi;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.galvalor.stark.core.natives.NativeStaticViewHolder;

public class NativeMediaView extends FrameLayout {
    ImageView mainImageView;

    public NativeMediaView(@NonNull Context context) {
        this(context, null);
    }

    public NativeMediaView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NativeMediaView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addMediaView(View view, NativeStaticViewHolder nativeStaticViewHolder, String url) {
        // Without a holder or a media container there is nowhere to place content, so the call is
        // ignored.
        if (nativeStaticViewHolder == null || nativeStaticViewHolder.getMediaView() == null) {
            return;
        }

        if (view == null) {
            // Both branches clear the container first, so it never accumulates children across
            // repeated calls.
            nativeStaticViewHolder.getMediaView().removeAllViews();

            mainImageView = new ImageView(nativeStaticViewHolder.getMediaView().getContext());
            mainImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mainImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            nativeStaticViewHolder.getMediaView().addView(mainImageView);
            // An empty or null url leaves the new ImageView without any load request.
            if(!TextUtils.isEmpty(url)) {
                NativeImageHelper.loadImage(mainImageView, url);
            }
        } else {
            nativeStaticViewHolder.getMediaView().removeAllViews();

            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            nativeStaticViewHolder.getMediaView().addView(view);
        }
    }

    public void addMediaView(NativeStaticViewHolder nativeStaticViewHolder, String url) {
        addMediaView(null, nativeStaticViewHolder, url);
    }

    /**
     * Null until an image-path call creates one; a later custom-view call does not reset it.
     */
    public ImageView getMainImageView() {
        return mainImageView;
    }
}

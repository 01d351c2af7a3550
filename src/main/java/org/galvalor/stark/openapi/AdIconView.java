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

/**
 * Container for an ad's icon: the twin of NativeMediaView for the icon element.
 */
public class AdIconView extends FrameLayout {

    public AdIconView(@NonNull Context context) {
        this(context, null);
    }

    public AdIconView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdIconView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Works on the holder's icon view and removes its previous content first. With no view given,
     * a full-size ImageView is added and loaded from url when url is not empty; otherwise the
     * given view is added to fill the container.
     */
    public void addAIconView(View view, NativeStaticViewHolder nativeStaticViewHolder, String url) {
        if (nativeStaticViewHolder == null || nativeStaticViewHolder.getAdIconView() == null) {
            return;
        }
        AdIconView iconView = nativeStaticViewHolder.getAdIconView();
        iconView.removeAllViews();
        if (view == null) {
            ImageView imageView = new ImageView(iconView.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            iconView.addView(imageView);
            if (!TextUtils.isEmpty(url)) {
                NativeImageHelper.loadImage(imageView, url);
            }
        } else {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            iconView.addView(view);
        }
    }

    public void addAIconView(NativeStaticViewHolder nativeStaticViewHolder, String url) {
        addAIconView(null, nativeStaticViewHolder, url);
    }
}

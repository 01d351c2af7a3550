/*
 * Attaches one ClickInterface callback to ad views and all their descendants, and can strip those
 * listeners again. Both public setOnClickListener overloads check their arguments, wrap the
 * callback in a single View.OnClickListener and walk each view tree recursively.
 * clearOnClickListener walks the tree the same way to remove the listeners and clickability.
 */
package org.galvalor.stark.core.natives;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.galvalor.stark.common.Preconditions;

public class NativeClickHandler {

    @NonNull
    private final Context appContext;

    public NativeClickHandler(@NonNull final Context context) {
        Preconditions.checkNotNull(context);
        // Keeps the application context rather than the caller's, so the handler does not hold
        // onto a shorter-lived context such as an Activity.
        appContext = context.getApplicationContext();
    }

    /** Recursive */
    private void setClickListenerRecursive(@NonNull final View view,
                                           @Nullable final View.OnClickListener onClickListener) {
        // Every node in the tree gets the same listener, so a tap on any child reaches the
        // callback with that child as the clicked view; passing null removes the listeners along
        // the tree.
        view.setOnClickListener(onClickListener);

        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                setClickListenerRecursive(viewGroup.getChildAt(i), onClickListener);
            }
        }
    }

    private void setClickListeners(@NonNull final List<View> views, @Nullable final View.OnClickListener onClickListener) {
        if (views.size() > 0) {
            for (View view : views) {
                setClickListenerRecursive(view, onClickListener);
            }
        }
    }

    public void clearOnClickListener(View nativeView) {
        if (null == nativeView) {
            return;
        }
        nativeView.setOnClickListener(null);
        // Clearing the listener alone would leave the view clickable, because Android's
        // setOnClickListener marks a view clickable; this line undoes both.
        nativeView.setClickable(false);
        if (nativeView instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) nativeView;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                clearOnClickListener(viewGroup.getChildAt(i));
            }
        }
    }

    public void setOnClickListener(@NonNull final View view, @NonNull final ClickInterface clickInterface) {
        // With a null view or a null callback, this returns without attaching anything rather than
        // throwing.
        if (!Preconditions.NoThrow.checkNotNull(view, "Cannot set click listener on a null view") ||
                !Preconditions.NoThrow.checkNotNull(clickInterface, "Cannot set click listener with a null ClickInterface")) {
            return;
        }
        setClickListenerRecursive(view, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickInterface.handleClick(view);
            }
        });
    }

    public void setOnClickListener(@NonNull final List<View> viewList, @NonNull final ClickInterface clickInterface) {
        if (!Preconditions.NoThrow.checkNotNull(viewList, "Cannot set click listener on a null view") ||
                !Preconditions.NoThrow.checkNotNull(clickInterface, "Cannot set click listener with a null ClickInterface")) {
            return;
        }
        setClickListeners(viewList, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickInterface.handleClick(view);
            }
        });
    }

}

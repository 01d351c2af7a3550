package unnamed;

import android.app.Activity;

/**
 * A vendor's notch check: whether the screen has a notch, and its size.
 */
public abstract class BaseNotchHelper {

    protected abstract boolean isNotchEnabled(Activity activity);

    protected abstract int[] getNotchSizes(Activity activity);
}

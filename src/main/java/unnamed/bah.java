package unnamed;

import android.content.Context;
import android.os.Bundle;

/**
 * Holder of the status callback of the analytics collector.
 */
public class bah {

    /**
     * Asked at each upload to put the module's current settings into the status bundle.
     */
    public interface a {
        void onCollectStatus(Bundle putExtras, Context context);
    }
}

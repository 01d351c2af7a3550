package unnamed;

import android.content.Context;

/**
 * BaseConfig under the name the ad URL and ironSource props use.
 */
public abstract class BaseProp extends BaseConfig {

    public BaseProp(Context context, String propFileName) {
        super(context, propFileName);
    }
}

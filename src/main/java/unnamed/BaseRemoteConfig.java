package unnamed;

import android.content.Context;

/**
 * BaseConfig under the name the Facebook options config uses.
 */
public abstract class BaseRemoteConfig extends BaseConfig {

    public BaseRemoteConfig(Context context, String propFileName) {
        super(context, propFileName);
    }
}

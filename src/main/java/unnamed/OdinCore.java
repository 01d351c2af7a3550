package unnamed;

import android.content.Context;

/**
 * OdinRuntime under the name OdinSdk and OdinService use.
 */
public class OdinCore extends OdinRuntime {

    public OdinCore(Context context) {
        super(context);
    }
}

package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

/**
 * The app's product tags, the comma-separated key "product.tags" of app_env.prop; null when
 * unset.
 */
public class ProductTagUtils {

    public static List<String> getProductTags(Context context) {
        String tags = BaseConfig.load(context, ChannelHelper.PROP_FILE).getProperty("product.tags");
        if (TextUtils.isEmpty(tags)) {
            return null;
        }
        return Arrays.asList(tags.split(","));
    }
}

/*
 * Asks ConnectivityManager for the active network and returns its legacy type constant.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The type of the connected network (ConnectivityManager.TYPE_*), or -1 when there is none.
 */
public class NetworkUtils {

    public static int getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // A network that exists but is not yet connected counts as none.
            if (info != null && info.isConnected()) {
                return info.getType();
            }
        } catch (Exception e) {
            // Any failure, such as a missing service or a permission error, is logged and treated
            // as no network.
            ExceptionLogger.log(e);
        }
        return -1;
    }
}

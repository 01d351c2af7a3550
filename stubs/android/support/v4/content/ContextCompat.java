// Stand-in for the support-v4 (support-compat) ContextCompat, an AAR that no registry here
// serves: only checkSelfPermission, handed on to the framework's Context.
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}

// Stand-in for android.support.v4.app.FragmentActivity (support-v4, not served as a jar): only
// named by Glide 3's RequestManager overloads and instanceof checks.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}

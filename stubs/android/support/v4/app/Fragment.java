// Stand-in for android.support.v4.app.Fragment (support-v4, not served as a jar): only named by
// Glide 3's RequestManager overloads, which the project never calls with a Fragment.
package android.support.v4.app;

public class Fragment {
}

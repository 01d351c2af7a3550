// Stand-in for the Facebook Android SDK's share dialog (ShareDialog). show(content) opens the
// Facebook share for result (action com.facebook.stub.SHARE, the link as its data); the answer,
// set by whoever answers that activity, comes back through the activity's callback manager:
// RESULT_OK with extra "post_id" is a share, an "error" extra an error, anything else a cancel.
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.f;
import com.facebook.share.a;
import com.facebook.share.model.ShareLinkContent;

public class LinkShareDialog {

    public static final int REQUEST_CODE = 64207;

    private final Activity activity;

    public LinkShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final f<a.a_2> callback) {
        callbackManager.register(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onResult(int resultCode, Intent data) {
                String postId = data == null ? null : data.getStringExtra("post_id");
                CallbackManager.dispatch(resultCode, data, callback,
                        postId == null ? null : new a.a_2(postId));
            }
        });
    }

    public void show(ShareLinkContent content) {
        activity.startActivityForResult(
                new Intent("com.facebook.stub.SHARE", content.getLink()), REQUEST_CODE);
    }
}

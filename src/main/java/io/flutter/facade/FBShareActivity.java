/*
 * Shows a link share dialog for the static shareUrl and reports the outcome both to the static
 * shareCallback and as the activity result. Each dialog callback stores a resultCode and finishes,
 * and onFinishing hands that code to setResult.
 */
package io.flutter.facade;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.f;
import com.facebook.i;
import com.facebook.share.model.ShareLinkContent;

import unnamed.LinkShareDialog;

public class FBShareActivity extends BaseFacebookActivity {
    /**
     * Must be set before the activity starts, because onCreate parses it.
     */
    public static String shareUrl;
    /**
     * While null, outcomes are only logged.
     */
    public static ShareCallback shareCallback;
    LinkShareDialog shareDialog;

    /**
     * Stays 0, which equals RESULT_CANCELED, if the activity finishes before any callback.
     */
    private int resultCode;

    public interface ShareCallback {
        void onSuccess();
        void onError(String err);
        void onCancel();
    }

    @Override
    protected void onFinishing() {
        Log.e("FBShareActivity","destroy  resultCode: "+resultCode);
        // Runs during finishing, after a callback has set resultCode.
        setResult(resultCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shareDialog = new LinkShareDialog(this);

        // Each callback finishes the activity, which hands resultCode back.
        shareDialog.registerCallback(callbackManager, new f<com.facebook.share.a.a_2>() {
            @Override
            public void a() {
                Log.e("FBShareActivity","onCancel:");
                resultCode=RESULT_CANCELED;
                if(shareCallback!=null){
                    shareCallback.onCancel();
                }
                finish();
            }

            @Override
            public void a(i e) {
                Log.e("FBShareActivity","onError:"+e.getMessage()+"  "+e);
                // Error reports -1, success 1 and cancel RESULT_CANCELED.
                resultCode=-1;
                if(shareCallback!=null){
                    shareCallback.onError(e.toString());
                }
                finish();
            }

            @Override
            public void a(com.facebook.share.a.a_2 result) {
                Log.e("FBShareActivity","onSuccess:"+result.toString());
                resultCode=1;
                if(shareCallback!=null){
                    shareCallback.onSuccess();
                }
                finish();
            }
        });
        ShareLinkContent linkContent = new ShareLinkContent.a().a(Uri.parse(shareUrl)).a();
        shareDialog.show(linkContent);
    }
}

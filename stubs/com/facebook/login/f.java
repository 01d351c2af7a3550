// Stand-in for the Facebook Android SDK: the login manager (LoginManager). a(activity, perms)
// opens the Facebook login for result (action com.facebook.stub.LOGIN, extra "permissions"); the
// answer, set by whoever answers that activity, comes back through the activity's callback
// manager: RESULT_OK with extra "access_token" is a login, an "error" extra an error, anything
// else a cancel.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;

import java.util.ArrayList;
import java.util.Collection;

public class f {

    public static final int REQUEST_CODE = 64206;
    private static final f INSTANCE = new f();

    private c behavior = c.NATIVE_WITH_FALLBACK;

    public static f a() {
        return INSTANCE;
    }

    public f a(c behavior) {
        this.behavior = behavior;
        return this;
    }

    public void a(CallbackManager callbackManager, final com.facebook.f<g> callback) {
        callbackManager.register(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onResult(int resultCode, Intent data) {
                String token = data == null ? null : data.getStringExtra("access_token");
                CallbackManager.dispatch(resultCode, data, callback,
                        token == null ? null : new g(new AccessToken(token)));
            }
        });
    }

    public void a(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent("com.facebook.stub.LOGIN")
                .putExtra("behavior", behavior.name())
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}

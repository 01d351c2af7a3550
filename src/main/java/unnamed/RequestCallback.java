package unnamed;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * The answer of a push server request: its retcode (0 is success), the raw answer and its
 * appdata; or the failure that kept it from being answered.
 */
public abstract class RequestCallback {

    private final Context context;

    public RequestCallback(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public abstract void onResponse(int retcode, String raw, JSONObject appdata, Bundle extras);

    public abstract void onFailure(Exception e);
}

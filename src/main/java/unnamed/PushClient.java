package unnamed;

import android.content.Context;

import com.peltevio.sdk.push.PushConfig;
import com.peltevio.sdk.push.PushSdk;
import com.peltevio.sdk.push.PushSdkProp;
import com.peltevio.sdk.push.TaskExecutor;
import com.peltevio.sdk.push.model.PushMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The push server's client, at PushSdkProp's push host: binds a token to the client id, loads the
 * messages the server holds for this client and marks them shown. Each request is a JSON POST
 * with the client id, pid and app id; the server answers {"retcode", "appdata"}.
 */
public class PushClient {

    private static String post(String path, JSONObject body) throws IOException {
        String raw = CollectorSdk.post(PushSdkProp.getInstance().getPushHost() + path, body);
        if (raw == null) {
            throw new IOException("the push server did not answer " + path);
        }
        return raw;
    }

    private static JSONObject request(String clientId) throws JSONException {
        PushConfig config = PushSdk.getConfig();
        return new JSONObject().put("client_id", clientId).put("pid", config.getPid())
                .put("app_id", config.getAppId());
    }

    /**
     * Runs on the caller's thread.
     */
    public static void bind(Context context, String clientId, String token,
                            RequestCallback callback) {
        String raw;
        JSONObject response;
        try {
            raw = post("bind", request(clientId).put("token", token));
            response = new JSONObject(raw);
        } catch (Exception e) {
            callback.onFailure(e);
            return;
        }
        callback.onResponse(response.optInt("retcode", -1), raw,
                response.optJSONObject("appdata"), null);
    }

    /**
     * The messages not yet shown and younger than PushSdkProp's days; none when the server can't
     * be reached. Runs on the caller's thread.
     */
    public static List<PushMessage> loadMessages(Context context) {
        List<PushMessage> messages = new ArrayList<>();
        try {
            JSONArray list = new JSONObject(post("messages", request(SdkCore.getClientId())
                    .put("days", PushSdkProp.getInstance().getMsgDelDays())))
                    .getJSONObject("appdata").getJSONArray("messages");
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                PushMessage message = new PushMessage();
                message.id = item.getLong("id");
                message.type = item.getInt("type");
                message.trigger = item.optString("trigger");
                message.data = item.optString("data");
                messages.add(message);
            }
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
        return messages;
    }

    /**
     * Tells the server on the push pool, so the message isn't loaded again.
     */
    public static void markShown(Context context, final PushMessage message) {
        TaskExecutor.getInstance().getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    post("shown", request(SdkCore.getClientId()).put("id", message.id));
                } catch (Exception e) {
                    ExceptionLogger.log(e);
                }
            }
        });
    }
}

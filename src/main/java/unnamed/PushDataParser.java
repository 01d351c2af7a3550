package unnamed;

import com.peltevio.sdk.push.model.PushData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message's JSON payload ({"type", "style", "title", "text", "url", "open_page_style"}) as
 * PushData; null when it is no JSON object.
 */
public class PushDataParser {

    public static PushData parse(String json) {
        try {
            JSONObject data = new JSONObject(json);
            return new PushData(data.optInt("type"), data.optInt("style"), data.optString("title"),
                    data.optString("text"), data.optString("url"),
                    data.optString("open_page_style", null));
        } catch (JSONException e) {
            ExceptionLogger.log(e);
            return null;
        }
    }
}

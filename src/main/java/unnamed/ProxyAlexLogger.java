package unnamed;

import android.os.Bundle;

import java.util.Collections;
import java.util.Map;

/**
 * Hands named log calls to the proxy the app registers. A logger name goes out with its event id
 * ("game_ad_logger" is the game's ad operations event, 84040565); a name without one is dropped.
 */
public class ProxyAlexLogger {

    private static final Map<String, Integer> EVENT_IDS =
            Collections.singletonMap("game_ad_logger", 84040565);

    private static volatile Proxy sProxy;

    public static void setProxy(Proxy proxy) {
        sProxy = proxy;
    }

    public static void logEvent(String loggerName, Bundle params) {
        Proxy proxy = sProxy;
        Integer eventId = EVENT_IDS.get(loggerName);
        if (proxy != null && eventId != null) {
            proxy.logEvent(loggerName, eventId, params);
        }
    }

    public interface Proxy {
        void logEvent(int eventId, Bundle params);

        void logEvent(String loggerName, int eventId, Bundle params);
    }
}

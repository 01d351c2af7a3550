/*
 * Stores logged events in an EventStore and channel logs in a list, and uploads them on one
 * background thread once start has been called and a config is registered. Each upload sends the
 * events in batches built by EventQuery, removing a batch only after the server answers 200, then
 * sends the pending channel logs in one request. Every request body begins with a header of client
 * id, channel, versions and a status object that the status listeners fill. post and setting also
 * serve CloudSdk.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.zenlatec.analytics.biz.core.domain.AppEvent;
import org.zenlatec.analytics.biz.core.domain.LogData;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The analytics engine ("alex"). Events and channel logs are stored, then sent as JSON to the
 * registered config's server URLs: events to getServerUrl, channel logs to
 * getAdvertisementServerUrl. In realtime mode every event is sent at once, else when the rule
 * says a batch is due or a logger flushes. Each upload carries the status the status listeners
 * collect. The URLs can be replaced by keys of alex.prop (server_url, advertisement_server_url).
 */
public class CollectorSdk {

    private static final String TAG = "CollectorSdk";
    static final String PROP_FILE = "alex.prop";

    private static final EventStore STORE = new EventStore(500);
    private static final EventQuery QUERY = new EventQuery(100);
    /**
     * REALTIME_RULE is used in realtime mode and BATCH_RULE otherwise, when logEvent decides
     * whether the store calls for an upload.
     */
    private static final EventRule REALTIME_RULE = new EventRule(1);
    private static final EventRule BATCH_RULE = new EventRule(50);

    private static final List<LogData> LOGS = new ArrayList<>();
    private static final List<CollectStatusListener> STATUS_LISTENERS = new CopyOnWriteArrayList<>();
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * The counter is not stored, so ids start again at 1 in each process.
     */
    private static final AtomicLong IDS = new AtomicLong();

    private static volatile Context sContext;
    private static volatile AnalyticsConfig sConfig;
    private static volatile boolean sStarted;

    public static void init(Application application) {
        sContext = application.getApplicationContext();
    }

    public static void registerConfig(Application application,
                                      Class<? extends AnalyticsConfig> configClass) {
        try {
            // Needs a public no-argument constructor; on failure the error is logged and any
            // config set before stays in place.
            sConfig = configClass.newInstance();
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
    }

    public static void setStatusListener(StatusListener listener) {
        addStatusListener(listener);
    }

    public static void addStatusListener(CollectStatusListener listener) {
        STATUS_LISTENERS.add(listener);
    }

    /**
     * From now on stored events are sent; those logged before start go with the first upload.
     */
    public static void start() {
        // The flag is set first because flush does nothing until it is true.
        sStarted = true;
        flush();
    }

    static void logEvent(String module, int eventId, String value, Bundle params, boolean flush) {
        AppEvent event = new AppEvent();
        event.setId(IDS.incrementAndGet());
        event.setTime(System.currentTimeMillis());
        event.setModuleName(module);
        event.setEventName(eventId);
        event.setEventValue(value);
        // The params are copied into a new Bundle, so the caller can reuse its own; null gives an
        // empty one.
        event.setParameters(params == null ? new Bundle() : new Bundle(params));
        STORE.add(event);
        AnalyticsConfig config = sConfig;
        // A config registered later takes effect from the next event; with no config the batch
        // rule is used.
        EventRule rule = config != null && config.isRealtimeMode() ? REALTIME_RULE : BATCH_RULE;
        // An explicit flush request uploads whatever the rule says; either way nothing is sent
        // before start.
        if (flush || rule.matches(STORE.getLatestTime(Integer.MAX_VALUE), STORE.size(),
                STORE.getMaxSize())) {
            flush();
        }
    }

    static void logChannel(EventLogTarget target, String message) {
        synchronized (LOGS) {
            LOGS.add(new LogData(target.name(), message));
        }
        AnalyticsConfig config = sConfig;
        // Channel logs start an upload only in realtime mode; otherwise they wait for the next
        // flush made by an event or by start.
        if (config != null && config.isRealtimeMode()) {
            flush();
        }
    }

    static void flush() {
        if (!sStarted) {
            return;
        }
        // The single-thread executor runs uploads one after another, so two uploads never run at
        // the same time.
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                upload();
            }
        });
    }

    private static void upload() {
        AnalyticsConfig config = sConfig;
        // With no config nothing is sent, and stored events and logs wait for a later flush.
        if (config == null) {
            return;
        }
        // Batches go until the store is drained or the server does not take one.
        List<AppEvent> events = STORE.queryEvents(QUERY, "upload");
        while (!events.isEmpty()) {
            try {
                JSONObject body = header();
                JSONArray array = new JSONArray();
                for (AppEvent event : events) {
                    array.put(new JSONObject()
                            .put("id", event.getId())
                            .put("time", event.getTime())
                            .put("module", event.getModuleName())
                            .put("event", event.getEventName())
                            .put("value", event.getEventValue())
                            .put("params", toJson(event.getParameters())));
                }
                body.put("events", array);
                // A null answer, from an error or a non-200 code, stops the loop with the batch
                // still stored, so it is sent again on the next upload.
                if (post(setting("server_url", config.getServerUrl()), body) == null) {
                    break;
                }
                // The batch is removed only after the server took it; the next query then gives
                // the following batch.
                STORE.removeEvents(events, 0, 0, QUERY);
                events = STORE.queryEvents(QUERY, "upload");
            } catch (JSONException e) {
                ExceptionLogger.log(e);
                // A batch that cannot be turned into JSON ends the events part, but the channel
                // logs are still tried.
                break;
            }
        }
        List<LogData> logs;
        synchronized (LOGS) {
            // A snapshot is taken under the lock so logChannel can keep adding while the request
            // is on the network.
            logs = new ArrayList<>(LOGS);
        }
        if (!logs.isEmpty()) {
            try {
                JSONObject body = header();
                JSONArray array = new JSONArray();
                for (LogData log : logs) {
                    array.put(new JSONObject().put("channel", log.getModuleName())
                            .put("data", log.getData()));
                }
                body.put("logs", array);
                if (post(setting("advertisement_server_url", config.getAdvertisementServerUrl()),
                        body) != null) {
                    synchronized (LOGS) {
                        // On success the snapshot's logs are removed from the list; on failure
                        // they all stay for the next upload.
                        LOGS.removeAll(logs);
                    }
                }
            } catch (JSONException e) {
                ExceptionLogger.log(e);
            }
        }
    }

    private static JSONObject header() throws JSONException {
        Bundle status = new Bundle();
        // All listeners write into one bundle, so a later listener overwrites a key an earlier one
        // set.
        for (CollectStatusListener listener : STATUS_LISTENERS) {
            listener.onCollectStatus(status, sContext);
        }
        return new JSONObject()
                .put("client_id", AppEnv.getClientId())
                .put("channel", AppEnv.getChannel())
                .put("version_code", AppEnv.getVersionCode())
                .put("version_name", AppEnv.getVersionName())
                .put("status", toJson(status));
    }

    private static JSONObject toJson(Bundle bundle) throws JSONException {
        JSONObject json = new JSONObject();
        for (String key : bundle.keySet()) {
            // wrap converts nested arrays, collections and maps; a value it cannot convert gives
            // null, and putting null leaves the key out.
            json.put(key, JSONObject.wrap(bundle.get(key)));
        }
        return json;
    }

    /**
     * The alex.prop value of key, else def.
     */
    static String setting(String key, String def) {
        // The file is read again on each call, so an updated alex.prop in the files dir takes
        // effect without a restart; it needs the context AppInitializer gives AppEnv.
        return BaseConfig.load(AppEnv.getContext(), PROP_FILE).getProperty(key, def);
    }

    /**
     * POSTs the JSON body; the response text when the server answers 200, else null.
     */
    static String post(String url, JSONObject body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading each wait at most 15 seconds, and the calling thread blocks
            // meanwhile.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // Any code but 200, even another 2xx, counts as failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "upload to " + url + " answered " + connection.getResponseCode());
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                data.write(buffer, 0, n);
            }
            in.close();
            return data.toString("UTF-8");
        } catch (Exception e) {
            ExceptionLogger.log(e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Asked at each upload to put the module's current settings into the status bundle.
     */
    public interface CollectStatusListener {
        void onCollectStatus(Bundle putExtras, Context context);
    }

    /**
     * The status listener of the app; it is the collector's CollectStatusListener without the
     * context.
     */
    public abstract static class StatusListener implements CollectStatusListener {

        public abstract void onCollectStatus(Bundle status);

        @Override
        public final void onCollectStatus(Bundle putExtras, Context context) {
            // Final, so subclasses implement only the bundle form and the context is dropped.
            onCollectStatus(putExtras);
        }
    }
}

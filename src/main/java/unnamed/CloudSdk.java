/*
 * Collects attribute group names and fetches them all in one POST to the cloud attribute URL, on a
 * single background thread, after a main-thread post that merges calls made close together. The
 * request carries the client id, channel and version code. Each group in the JSON answer has its
 * string attributes written into CloudCache and is then handed, on the main thread, to the
 * listeners registered for it. Groups stay registered, so each later fetch asks for all of them
 * again.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sylatec.library.BuildConfig;

import org.cloud.library.CloudCache;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Cloud attributes by group. The groups registered with initialize are fetched from the cloud
 * attribute URL (BuildConfig.CLOUD_ATTRIBUTE_URL, or key cloud_attribute_url of alex.prop) once the
 * main thread is free; the answer maps each group to its attributes. Each group's attributes are
 * stored in CloudCache, then its listeners are told on the main thread.
 */
public class CloudSdk {

    /**
     * Insertion-ordered, so a group given twice is asked for once; guarded by its own monitor
     * because initialize and fetch run on different threads.
     */
    private static final Set<String> GROUPS = new LinkedHashSet<>();
    private static final CopyOnWriteArrayList<Registration> LISTENERS =
            new CopyOnWriteArrayList<>();
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * Runs on the main looper and only hands the work to EXECUTOR, so the network call never runs
     * on the main thread and two fetches never overlap.
     */
    private static final Runnable FETCH = new Runnable() {
        @Override
        public void run() {
            EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    fetch();
                }
            });
        }
    };
    private static Handler sMainHandler;

    public static void initialize(String[] groups) {
        synchronized (GROUPS) {
            for (String group : groups) {
                GROUPS.add(group);
            }
        }
        scheduleFetch();
    }

    /**
     * The listener hears of the given groups, or of every group when none is given.
     */
    public static void addAttributeListener(AttributeListener listener, String... groups) {
        // Registrations are never removed; the copy-on-write list lets the main thread iterate
        // while other threads add.
        LISTENERS.add(new Registration(listener, groups));
    }

    public static Context appContext() {
        return AppEnv.getContext();
    }

    private static synchronized Handler mainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }

    /**
     * One fetch of every group, however many groups are registered before it runs.
     */
    private static void scheduleFetch() {
        Handler handler = mainHandler();
        // Dropping a FETCH that is still waiting before posting again merges calls:
        // initialize({"a"}) then initialize({"b"}) before the main thread runs sends ["a","b"] in
        // a single fetch.
        handler.removeCallbacks(FETCH);
        handler.post(FETCH);
    }

    private static void fetch() {
        // The set is copied under its lock, so groups can be added while the request is built and
        // sent.
        JSONArray groups = new JSONArray();
        synchronized (GROUPS) {
            for (String group : GROUPS) {
                groups.put(group);
            }
        }
        try {
            JSONObject request = new JSONObject()
                    .put("client_id", AppEnv.getClientId())
                    .put("channel", AppEnv.getChannel())
                    .put("version_code", AppEnv.getVersionCode())
                    .put("groups", groups);
            String answer = CollectorSdk.post(
                    CollectorSdk.setting("cloud_attribute_url", BuildConfig.CLOUD_ATTRIBUTE_URL),
                    request);
            // A failed or non-200 request leaves the cache and listeners untouched; only another
            // initialize call schedules a new fetch.
            if (answer == null) {
                return;
            }
            JSONObject json = new JSONObject(answer);
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                final String group = it.next();
                // getJSONObject throws when a group's value is not an object, which ends the loop;
                // groups handled before it keep their cached values and their listener calls.
                JSONObject values = json.getJSONObject(group);
                final Map<String, String> attributes = new HashMap<>();
                for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    attributes.put(key, values.getString(key));
                }
                // The cache is written before listeners are posted, so a listener that reads
                // CloudCache sees the new values.
                CloudCache.putAll(attributes);
                mainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        for (Registration registration : LISTENERS) {
                            if (registration.wants(group)) {
                                registration.listener.onCloudAttributeUpdated(group, attributes);
                            }
                        }
                    }
                });
            }
        } catch (JSONException e) {
            ExceptionLogger.log(e);
        }
    }

    private static class Registration {
        final AttributeListener listener;
        final String[] groups;

        Registration(AttributeListener listener, String[] groups) {
            this.listener = listener;
            this.groups = groups;
        }

        boolean wants(String group) {
            // An empty array, as when addAttributeListener is given no groups, matches every
            // group.
            if (groups.length == 0) {
                return true;
            }
            for (String g : groups) {
                if (g.equals(group)) {
                    return true;
                }
            }
            return false;
        }
    }

    public interface AttributeListener {
        void onCloudAttributeUpdated(String group, Map<String, String> attributes);
    }
}

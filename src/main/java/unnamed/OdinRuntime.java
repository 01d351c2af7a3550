package unnamed;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sylatec.library.BuildConfig;

import org.elrotec.OdinConfig;
import org.elrotec.OdinService;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Odin base runtime: it holds the app's OdinConfig, which the remote config switches read, and
 * runs OdinService's start commands, each of which reports the device (ids, channel, version,
 * brand) to the config's stable device URL (BuildConfig.ODIN_DEVICE_STABLE_URL when the config
 * has none, or key odin_device_stable_url of alex.prop).
 */
public class OdinRuntime {

    private static volatile OdinRuntime sInstance;

    private OdinConfig config;

    /**
     * Keeps nothing of the context: OdinService builds it before its own context is attached.
     */
    public OdinRuntime(Context context) {
    }

    public static void init(Application application, Class<? extends OdinConfig> configClass) {
        OdinRuntime runtime = new OdinRuntime(application);
        try {
            runtime.config = configClass.newInstance();
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
        sInstance = runtime;
        application.startService(new Intent(application, OdinService.class));
    }

    public static OdinRuntime getInstance() {
        return sInstance;
    }

    public OdinConfig getConfig() {
        return config;
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        OdinRuntime runtime = sInstance;
        final OdinConfig config = runtime == null ? null : runtime.getConfig();
        if (config != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    reportDevice(config);
                }
            }, "odin").start();
        }
        return Service.START_NOT_STICKY;
    }

    private static void reportDevice(OdinConfig config) {
        String url = config.getDeviceStableUrl();
        if (TextUtils.isEmpty(url)) {
            url = BuildConfig.ODIN_DEVICE_STABLE_URL;
        }
        try {
            JSONObject device = new JSONObject()
                    .put("client_id", config.getClientID())
                    .put("old_client_id", config.getOldClientID())
                    .put("channel", config.getChannel())
                    .put("version_code", config.getVersionCode())
                    .put("version_name", config.getVersionName())
                    .put("a_brand", config.isABrand());
            CollectorSdk.post(CollectorSdk.setting("odin_device_stable_url", url), device);
        } catch (JSONException e) {
            ExceptionLogger.log(e);
        }
    }
}

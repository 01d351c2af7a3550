package unnamed;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.sylatec.library.BuildConfig;

import org.zalronor.crash.ndk.HeraCrashNDK;
import org.zalronor.crash.upload.HeraCrashService;
import org.zalronor.crash.upload.HeraCrashUploadActivity;
import org.zalronor.crash.upload.UploadBean;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The crash handler ("hera"). init makes it the default uncaught-exception handler and starts the
 * native one. An uncaught exception is recorded, the upload activity is started with it in the
 * crash process, and this process ends. report records a crash (a native one, or one the app
 * caught) and has the upload service send it silently. At start, reports kept from earlier runs
 * are sent silently too (the service allows that once an hour). Uploads go to
 * https://BuildConfig.HERA_HOST, or to the URL of key hera_host of hera.prop.
 */
public class CrashReporter implements Thread.UncaughtExceptionHandler {

    static final String PROP_FILE = "hera.prop";

    private static volatile Context sContext;

    public static void init(Application application) {
        AppInitializer.init(application);
        sContext = application.getApplicationContext();
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter());
        HeraCrashNDK.init(application, AppEnv.getClientId(), application.getApplicationInfo().sourceDir);
        if (!CrashFileStore.listFiles(sContext).isEmpty()) {
            sContext.startService(new Intent(sContext, HeraCrashService.class)
                    .putExtra("upload_bean", uploadBean(sContext, CrashUtils.CrashType.SILENT)));
        }
    }

    public static void report(Throwable e) {
        Intent intent = record(HeraCrashService.class, e instanceof HeraCrashNDK.NativeCrashException
                ? CrashUtils.CrashType.NATIVE : CrashUtils.CrashType.SILENT, Thread.currentThread(), e);
        if (intent != null) {
            sContext.startService(intent);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        Intent intent = record(HeraCrashUploadActivity.class, CrashUtils.CrashType.NORMAL, thread, e);
        if (intent != null) {
            sContext.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        Process.killProcess(Process.myPid());
    }

    /**
     * Records the crash; the intent that hands its upload bean to the component, or null when
     * the record could not be written.
     */
    private static Intent record(Class<?> component, CrashUtils.CrashType type, Thread thread,
                                 Throwable e) {
        StringWriter trace = new StringWriter();
        e.printStackTrace(new PrintWriter(trace));
        UploadBean bean = uploadBean(sContext, type);
        try {
            bean.record = CrashRecord.save(sContext, "Thread: " + thread.getName() + "\n" + trace,
                    trace.toString());
        } catch (IOException io) {
            ExceptionLogger.log(io);
            return null;
        }
        return new Intent(sContext, component).putExtra("upload_bean", bean);
    }

    /**
     * The upload parameters the app's settings give, without a record.
     */
    public static UploadBean uploadBean(Context context, CrashUtils.CrashType type) {
        UploadBean bean = new UploadBean();
        bean.label = String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        bean.clientId = AppEnv.getClientId();
        bean.version = AppEnv.getVersionName();
        bean.sp = context.getPackageName();
        bean.channel = ChannelHelper.getChannelId(context);
        bean.uploadUrl = BaseConfig.load(context, PROP_FILE)
                .getProperty("hera_host", "https://" + BuildConfig.HERA_HOST) + "/";
        bean.type = type;
        return bean;
    }
}

package unnamed;

import android.content.Context;

import java.util.Random;

/**
 * Samples by device: one device in every rate devices reports (every device when rate is 1 or
 * less). Each device draws its bucket once and keeps it, so it stays in or out of the sample.
 */
public class ReportSampler {

    private static final String PREFS_FILE = "report_sampler";
    private static final String KEY_BUCKET = "bucket";

    public static boolean shouldReport(Context context, int rate) {
        if (rate <= 1) {
            return true;
        }
        int bucket = SharedPrefHelper.getInt(context, PREFS_FILE, KEY_BUCKET, -1);
        if (bucket < 0) {
            bucket = new Random().nextInt(Integer.MAX_VALUE);
            SharedPrefHelper.setInt(context, PREFS_FILE, KEY_BUCKET, bucket);
        }
        return bucket % rate == 0;
    }
}

// Stand-in for the display.io SDK's GDPR consent store (its name is lost in the app's build):
// the status, the consent interface and its time, in the app's shared preferences.
package unnamed;

import android.content.Context;

public class GdprConsentSaver {
    private final Context context;

    public GdprConsentSaver(Context context) {
        this.context = context;
    }

    public void save(ConsentStatus status, String consentInterface, long updateTimeMillis) {
        context.getSharedPreferences("io.display.sdk.gdpr", Context.MODE_PRIVATE).edit()
                .putString("status", status.name())
                .putString("interface", consentInterface)
                .putLong("time", updateTimeMillis)
                .apply();
    }
}

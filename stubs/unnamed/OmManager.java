// Stand-in for the Open Measurement manager of the display.io SDK (its name is lost in the app's
// build): the stand-in measures nothing.
package unnamed;

public class OmManager {
    private static final OmManager INSTANCE = new OmManager();

    public static OmManager getInstance() {
        return INSTANCE;
    }

    public void registerImpression(OmSession session) {
    }
}

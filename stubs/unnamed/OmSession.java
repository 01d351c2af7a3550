// Stand-in for an Open Measurement session of a display.io ad (its name is lost in the app's
// build): the stand-in measures nothing.
package unnamed;

public class OmSession {
    public void finish() {
    }
}

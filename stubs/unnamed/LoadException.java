// Stand-in for a display.io SDK error (its name is lost in the app's build).
package unnamed;

public class LoadException extends Exception {
    public LoadException(String message) {
        super(message);
    }
}

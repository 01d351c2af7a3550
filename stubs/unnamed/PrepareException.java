// Stand-in for a display.io SDK error (its name is lost in the app's build).
package unnamed;

public class PrepareException extends Exception {
    public PrepareException(String message) {
        super(message);
    }
}

// Stand-in for a display.io SDK error (its name is lost in the app's build).
package unnamed;

public class PlacementException extends Exception {
    public PlacementException(String message) {
        super(message);
    }
}

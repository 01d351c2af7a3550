// Stand-in for the display.io SDK's start listener (its name is lost in the app's build).
package unnamed;

public interface SdkInitListener {
    void onInit();

    void onInitError(String message);
}

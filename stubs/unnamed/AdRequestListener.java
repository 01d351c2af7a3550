// Stand-in for the display.io SDK's ad request listener (its name is lost in the app's build).
package unnamed;

public interface AdRequestListener {
    void onAdReceived(io.display.sdk.a adProvider);

    void onNoAds();
}

// Stand-in for the display.io SDK's ad load listener (its name is lost in the app's build).
package unnamed;

public interface AdLoadListener {
    void onFailedToLoad();

    void onLoaded(BaseAd2 ad);
}

// Stand-in for the display.io SDK's ad event listener (its name is lost in the app's build).
package unnamed;

public interface AdListener2 {
    void onClicked(BaseAd2 ad);

    void onClosed(BaseAd2 ad);

    void onAdCompleted(BaseAd2 ad);

    void onFailedToShow(BaseAd2 ad);

    void onShown(BaseAd2 ad);
}

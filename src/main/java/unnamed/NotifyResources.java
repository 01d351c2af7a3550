package unnamed;

/**
 * The host's resources for the push notifications of one style.
 */
public class NotifyResources {

    public final int smallIcon;

    public NotifyResources(int smallIcon) {
        this.smallIcon = smallIcon;
    }
}

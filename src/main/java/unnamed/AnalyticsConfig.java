package unnamed;

/**
 * The app's analytics settings, registered with CollectorSdk.registerConfig: where events and ad
 * logs are sent, and whether each event is sent at once.
 */
public abstract class AnalyticsConfig {

    public abstract String getServerUrl();

    public abstract String getAdvertisementServerUrl();

    public abstract boolean isRealtimeMode();
}

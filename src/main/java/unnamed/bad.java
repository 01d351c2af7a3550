package unnamed;

/**
 * CloudSdk under its short names; it also takes the status logger of the analytics collector.
 */
public class bad extends CloudSdk {

    public static void a(bah.a statusLogger) {
        CollectorSdk.addStatusListener(statusLogger);
    }

    public static void a(String[] groups) {
        initialize(groups);
    }

    public static void a(a listener, String[] groups) {
        addAttributeListener(listener, groups);
    }

    public interface a extends CloudSdk.AttributeListener {
    }
}

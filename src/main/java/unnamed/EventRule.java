package unnamed;

/**
 * When the stored events are due to be sent: once batchSize of them wait, or the store is full.
 * The time of the newest event does not change it.
 */
public class EventRule {

    private final int batchSize;

    public EventRule(int batchSize) {
        this.batchSize = batchSize;
    }

    public boolean matches(long time, int count, int maxSize) {
        return count > 0 && count >= Math.min(batchSize, maxSize);
    }
}

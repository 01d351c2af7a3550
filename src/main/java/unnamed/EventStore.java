package unnamed;

import org.zenlatec.analytics.biz.core.domain.AppEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * The events waiting to be sent, oldest first, at most maxSize of them: when full, the oldest
 * event makes room for the new one.
 */
public class EventStore {

    private final int maxSize;
    private final LinkedList<AppEvent> events = new LinkedList<>();

    public EventStore(int maxSize) {
        this.maxSize = maxSize;
    }

    public synchronized void add(AppEvent event) {
        if (events.size() >= maxSize) {
            events.removeFirst();
        }
        events.add(event);
    }

    public synchronized int size() {
        return events.size();
    }

    public int getMaxSize() {
        return maxSize;
    }

    /**
     * Removes those of the given events whose time and id are not before startTime and startId;
     * returns how many went.
     */
    public synchronized int removeEvents(List<AppEvent> remove, long startTime, int startId,
                                         EventQuery query) {
        int removed = 0;
        for (Iterator<AppEvent> it = events.iterator(); it.hasNext(); ) {
            AppEvent event = it.next();
            if (remove.contains(event) && event.getTime() >= startTime && event.getId() >= startId) {
                it.remove();
                removed++;
            }
        }
        return removed;
    }

    /**
     * The time of the newest stored event whose id is at most endId, 0 when there is none.
     */
    public synchronized long getLatestTime(int endId) {
        long latest = 0;
        for (AppEvent event : events) {
            if (event.getId() <= endId && event.getTime() > latest) {
                latest = event.getTime();
            }
        }
        return latest;
    }

    /**
     * The events the query takes, oldest first. The reason is the caller's, for its own log.
     */
    public synchronized List<AppEvent> queryEvents(EventQuery query, String reason) {
        List<AppEvent> result = new ArrayList<>();
        for (AppEvent event : events) {
            if (result.size() >= query.limit) {
                break;
            }
            result.add(event);
        }
        return result;
    }

    public synchronized boolean isEmpty() {
        return events.isEmpty();
    }

    public synchronized boolean isFull() {
        return events.size() >= maxSize;
    }
}

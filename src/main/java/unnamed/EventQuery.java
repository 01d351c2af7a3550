package unnamed;

/**
 * How many of the stored events a query takes, the oldest first.
 */
public class EventQuery {

    final int limit;

    public EventQuery(int limit) {
        this.limit = limit;
    }
}

package unnamed;

/**
 * Holds one instance, made by create() on the first get().
 */
public abstract class Singleton<T> {

    private T instance;

    protected abstract T create();

    public final T get() {
        synchronized (this) {
            if (instance == null) {
                instance = create();
            }
            return instance;
        }
    }
}

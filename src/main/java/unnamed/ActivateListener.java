package unnamed;

/**
 * Told of an activation; the flag is true when the referrer caused it.
 */
public interface ActivateListener {

    void onActivateSuccess(boolean fromReferrer);
}

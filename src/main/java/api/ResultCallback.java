package api;

/**
 * Reports whether a translation request succeeded.
 */
public interface ResultCallback {
    void onResult(boolean success);
}

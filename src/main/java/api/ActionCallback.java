package api;

/**
 * Callback that receives one result of type T; the SDK uses it for uploads, screen tag lists,
 * view walks and touch gestures.
 */
public interface ActionCallback<T> {
    void onResult(T result);
}

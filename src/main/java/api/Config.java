package api;

/**
 * App-supplied settings (Sydalio.setConfig). When set, the draft overlay hands the confirmed screen
 * tag to it instead of uploading a screenshot itself.
 */
public interface Config {
    void onScreenTagConfirmed(String screenTag);
}

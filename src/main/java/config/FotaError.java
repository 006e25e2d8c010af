/*
 * An error FotaCallback.onError carries: the error and its message.
 */
package config;

public class FotaError {
    public final String error;
    public final String message;

    public FotaError(String error, String message) {
        this.error = error;
        this.message = message;
    }
}

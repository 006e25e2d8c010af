/*
 * The outcome FotaCallback.onResult carries.
 */
package config;

public class FotaResult {
    public final boolean success;

    public FotaResult(boolean success) {
        this.success = success;
    }
}

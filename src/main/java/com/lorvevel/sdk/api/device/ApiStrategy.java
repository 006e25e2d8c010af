/*
 * A device's connection policy, supplied by the app: retries after a failure and the connect
 * timeout in milliseconds.
 */
package com.lorvevel.sdk.api.device;

public abstract class ApiStrategy {
    public abstract int getMaxRetryOnFail();

    public abstract int getConnectTimeout();
}

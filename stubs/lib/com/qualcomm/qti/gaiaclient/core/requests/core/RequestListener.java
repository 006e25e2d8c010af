/* Stand-in for the GAIA client library (com.qualcomm.qti, not served): see upgrade/Upgrader.java. */
package com.qualcomm.qti.gaiaclient.core.requests.core;

/** The outcome of one request, called on the main thread. */
public interface RequestListener<Result, Progress, Error> {
    void onSuccess(Result result);

    void onProgress(Progress progress);

    void onError(Error error);
}

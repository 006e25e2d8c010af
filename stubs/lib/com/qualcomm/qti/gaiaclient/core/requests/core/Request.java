/* Stand-in for the GAIA client library (com.qualcomm.qti, not served): see upgrade/Upgrader.java. */
package com.qualcomm.qti.gaiaclient.core.requests.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** A request the RequestManager runs; its listener hears back on the main thread. */
public abstract class Request<Result, Progress, Error> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final RequestListener<Result, Progress, Error> listener;

    protected Request(RequestListener<Result, Progress, Error> listener) {
        this.listener = listener;
    }

    public abstract void run(Context context);

    protected void onSuccess(Result result) {
        if (listener != null) MAIN.post(() -> listener.onSuccess(result));
    }

    protected void onProgress(Progress progress) {
        if (listener != null) MAIN.post(() -> listener.onProgress(progress));
    }

    protected void onError(Error error) {
        if (listener != null) MAIN.post(() -> listener.onError(error));
    }
}

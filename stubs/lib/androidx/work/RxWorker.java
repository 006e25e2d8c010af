/*
 * Stand-in for androidx.work.RxWorker (work-rxjava2, not served here): a ListenableWorker whose
 * work is the Single from createWork, subscribed on the worker's background executor; its result
 * (or error) completes the worker, and stopping the worker disposes the subscription.
 */
package androidx.work;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.google.common.util.concurrent.ListenableFuture;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public abstract class RxWorker extends ListenableWorker {
    private Disposable subscription;

    public RxWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @NonNull
    public abstract Single<Result> createWork();

    @NonNull
    protected Scheduler getBackgroundScheduler() {
        return Schedulers.from(getBackgroundExecutor());
    }

    @NonNull
    @Override
    public ListenableFuture<Result> startWork() {
        return CallbackToFutureAdapter.getFuture(completer -> {
            subscription = createWork()
                    .subscribeOn(getBackgroundScheduler())
                    .subscribe(completer::set, completer::setException);
            completer.addCancellationListener(this::dispose, Runnable::run);
            return "RxWorker";
        });
    }

    @Override
    public void onStopped() {
        super.onStopped();
        dispose();
    }

    private void dispose() {
        Disposable current = subscription;
        if (current != null) {
            current.dispose();
        }
    }
}

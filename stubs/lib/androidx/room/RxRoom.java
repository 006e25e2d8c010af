/*
 * Stand-in for androidx.room.RxRoom (room-rxjava2, not served here): the one member the DAOs call.
 * createSingle runs the query when the Single is subscribed and emits its result; a query that
 * finds nothing throws EmptyResultSetException, which the Single reports as its error.
 */
package androidx.room;

import java.util.concurrent.Callable;

import io.reactivex.Single;

public final class RxRoom {
    private RxRoom() {
    }

    public static <T> Single<T> createSingle(final Callable<? extends T> callable) {
        return Single.fromCallable(callable);
    }
}

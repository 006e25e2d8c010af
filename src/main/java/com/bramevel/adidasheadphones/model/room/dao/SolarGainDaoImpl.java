/*
 * Persists solar gain samples in the solarGain table through Room and reads them back as LiveData
 * or RxJava streams. Writes go through one insertion adapter that binds each entry into an INSERT
 * OR REPLACE inside a transaction. Deletes use a shared DELETE statement that each call borrows
 * and hands back. Each read acquires a pooled query, binds its arguments at once and wraps a
 * callable that turns cursor rows into SolarGainEntry objects; the query itself runs only when the
 * LiveData is observed or the Single or Completable is subscribed. All methods share the one
 * RoomDatabase passed to the constructor.
 */
package com.bramevel.adidasheadphones.model.room.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EmptyResultSetException;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bramevel.adidasheadphones.model.room.entity.SolarGainEntry;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class SolarGainDaoImpl implements SolarGainDao {

    /**
     * The insert and delete statements are bound to this database too, and every method uses its
     * transactions and invalidation tracker.
     */
    private final RoomDatabase database;

    /**
     * Built once and reused for single and batch inserts; it binds the four columns in the order
     * the INSERT lists them.
     */
    private final EntityInsertionAdapter<SolarGainEntry> insertAdapter;

    /**
     * A compiled DELETE reused across calls; each call must acquire it and release it afterwards
     * so a later call can take it again.
     */
    private final SharedSQLiteStatement deleteAllStatement;

    public SolarGainDaoImpl(final RoomDatabase accountManagerDatabase) {
        this.database = accountManagerDatabase;
        insertAdapter = new EntityInsertionAdapter<SolarGainEntry>(accountManagerDatabase) {
            @Override
            public String createQuery() {
                // OR REPLACE means an entry that clashes with an existing row's key overwrites
                // that row instead of failing the insert.
                return "INSERT OR REPLACE INTO `solarGain` (`timestamp`,`gain`,`timeDelta`,`serial`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement,
                          final SolarGainEntry entity) {
                // Indexes are 1-based and must match the column list in createQuery: timestamp,
                // gain, timeDelta, serial.
                statement.bindLong(1, entity.getTimestamp());
                statement.bindDouble(2, entity.getGain());
                statement.bindLong(3, entity.getTimeDelta());
                // serial is the only column read through a nullable getter, so a null is bound as
                // SQL NULL instead of going to bindString.
                if (entity.getSerial() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getSerial());
                }
            }
        };

       deleteAllStatement = new SharedSQLiteStatement(accountManagerDatabase) {
           @Override
           public String createQuery() {
               String query = "DELETE from solarGain";
               return query;
           }
       };
    }

    /**
     * No type converters are needed because every column maps straight to a long, double or
     * String.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void insertAll(List<SolarGainEntry> solarGainEntryList) {

        // Room's guard against calling this blocking method from inside a suspending transaction.
        database.assertNotSuspendingTransaction();

        database.beginTransaction();

        try {
            // The whole list goes in one transaction; if any row throws, setTransactionSuccessful
            // is skipped and endTransaction rolls back every row of the batch.
            insertAdapter.insert(solarGainEntryList);

            database.setTransactionSuccessful();
        } finally {
            // Runs in finally so the transaction is closed even when the insert throws.
            database.endTransaction();
        }
    }

    @Override
    public void insert(SolarGainEntry solarGainEntry) {
        // Same transaction pattern as insertAll, for one entry.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            insertAdapter.insert(solarGainEntry);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public LiveData<List<SolarGainEntry>> getAll() {

        // Newest first: rows with timestamps 300, 100 and 200 come back as 300, 200, 100.
        final String sql = "SELECT * FROM solarGain ORDER BY timestamp DESC";
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 0);

        // The LiveData reruns the callable whenever Room reports a change to the solarGain table;
        // false means the query is not wrapped in a transaction.
        return database.getInvalidationTracker().createLiveData(new String[]{"solarGain"}, false, new Callable<List<SolarGainEntry>>() {

            @Override
            public List<SolarGainEntry> call() throws Exception {

                // Every rerun executes this same statement, so it must stay acquired for as long
                // as the callable lives.
                final Cursor cursor = DBUtil.query(database, statement, false, null);

                try {
                    // Column positions are looked up by name once, before the loop; a missing
                    // column throws instead of reading the wrong field.
                    final int timestampColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
                    final int gainColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "gain");
                    final int timeDeltaColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timeDelta");
                    final int serialColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "serial");
                    // Sized to the row count so the list does not grow while filling; an empty
                    // table yields an empty list, not null.
                    final List<SolarGainEntry> result = new ArrayList<SolarGainEntry>(cursor.getCount());
                    while (cursor.moveToNext()) {

                        final long timestamp = cursor.getLong(timestampColumnIndex);

                        final double gain = cursor.getDouble(gainColumnIndex);

                        final long timeDelta = cursor.getLong(timeDeltaColumnIndex);

                        final String serial;
                        // A NULL serial is kept as null in the entry rather than read through
                        // getString.
                        if (cursor.isNull(serialColumnIndex)) {
                            serial = null;
                        } else {
                            serial = cursor.getString(serialColumnIndex);
                        }
                        final SolarGainEntry  entry = new SolarGainEntry(timestamp, gain, timeDelta, serial);

                        result.add(entry);
                    }
                    return result;
                } finally {
                    // Closed in finally so the cursor is freed even if building an entry throws.
                    cursor.close();
                }
            }

            // The pooled query is given back only when this callable is garbage collected, since
            // every rerun reuses it.
            @Override
            protected void finalize() {
                statement.release();
            }
        });
    }

    @Override
    public Single<List<SolarGainEntry>> loadSince(long minTimestamp, String serial) {
        // Only rows for one serial at or after minTimestamp, newest first: with timestamps 50, 120
        // and 200 for that serial and minTimestamp 120, the result is 200, 120.
        final String sql = "SELECT * FROM solarGain WHERE serial = ? AND timestamp >= ? ORDER BY timestamp DESC";
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 2);

        // A null serial binds SQL NULL, and serial = NULL is never true in SQL, so such a call
        // yields an empty list.
        if (serial == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, serial);
        }

        statement.bindLong(2, minTimestamp);

        // The arguments are bound now, but the query runs only when the Single is subscribed; the
        // row mapping is the same as in getAll.
        return RxRoom.createSingle(new Callable<List<SolarGainEntry>>() {

            @Override
            public List<SolarGainEntry> call() throws Exception {

                final Cursor cursor = DBUtil.query(database, statement, false, null);

                try {
                    final int timestampColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
                    final int gainColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "gain");
                    final int timeDeltaColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timeDelta");
                    final int serialColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "serial");
                    final List<SolarGainEntry> result = new ArrayList<SolarGainEntry>(cursor.getCount());
                    while (cursor.moveToNext()) {

                        final long timestamp = cursor.getLong(timestampColumnIndex);

                        final double gain = cursor.getDouble(gainColumnIndex);

                        final long timeDelta = cursor.getLong(timeDeltaColumnIndex);

                        final String serial;
                        if (cursor.isNull(serialColumnIndex)) {
                            serial = null;
                        } else {
                            serial = cursor.getString(serialColumnIndex);
                        }
                        final SolarGainEntry entry = new SolarGainEntry(timestamp, gain, timeDelta, serial);

                        result.add(entry);
                    }
                    return result;
                } finally {
                    cursor.close();
                }
            }

            @Override
            protected void finalize() {
                statement.release();
            }
        });
    }

    @Override
    public Single<Long> loadLatestTimestamp(String serial) {
        // Newest timestamp for the serial: LIMIT 1 keeps only the first row of the descending
        // order.
        final String sql = "SELECT timestamp FROM solarGain WHERE serial = ? ORDER BY timestamp DESC LIMIT 1";
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 1);

        if (serial == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, serial);
        }

        return RxRoom.createSingle(new Callable<Long>() {

            @Override
            public Long call() throws Exception {

                final Cursor cursor = DBUtil.query(database, statement, false, null);

                try {
                    final Long result;
                    // moveToFirst is false when no row matched, and a NULL timestamp is handled
                    // the same way as no row.
                    if (cursor.moveToFirst() && !cursor.isNull(0)) {
                        final long temp1 = cursor.getLong(0);
                        result = temp1;
                    } else {
                        result = null;
                    }
                    // With no value the Single fails with EmptyResultSetException instead of
                    // emitting null; for a serial with timestamps 50 and 200 it emits 200.
                    if (result == null) {
                        throw new EmptyResultSetException("Query returned empty result set: " + statement.getSql());
                    } else {
                        return result;
                    }
                } finally {
                    cursor.close();
                }
            }

            @Override
            protected void finalize() {
                statement.release();
            }
        });
    }

    @Override
    public Completable deleteAll() {
        // Deferred: nothing is deleted until the Completable is subscribed, and each subscription
        // deletes again.
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Borrowed from the shared statement and released in finally so the next call can
                // reuse it.
                final SupportSQLiteStatement statement = deleteAllStatement.acquire();
                database.beginTransaction();
                try {
                    // Removes every row for all serials at once, inside one transaction.
                    statement.executeUpdateDelete();
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                    deleteAllStatement.release(statement);
                }
                return null;
            }
        });
    }
}

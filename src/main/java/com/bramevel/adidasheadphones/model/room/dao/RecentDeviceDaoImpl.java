/*
 * Room DAO for the recent table, mapping RecentDevice objects to rows keyed by address and back.
 * Prepared SQL lives in three adapters built once in the constructor and bound on each call. Reads
 * and deletes are wrapped in Callables handed to the reactive helpers or to createLiveData, so no
 * SQL runs when those methods return; replace instead writes on the calling thread. Type and Color
 * are stored as their constant names through four private converters that must agree in both
 * directions.
 */
package com.bramevel.adidasheadphones.model.room.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EmptyResultSetException;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.RxRoom;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bramevel.adidasheadphones.model.room.entity.RecentDevice;
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice.Color;
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice.Type;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class RecentDeviceDaoImpl implements RecentDeviceDao {
  private final RoomDatabase __db;

  /**
   * INSERT OR REPLACE adapter used by replace; a device whose address is already stored overwrites
   * the existing row rather than being rejected.
   */
  private final EntityInsertionAdapter<RecentDevice> __insertionAdapterOfRecentDevice;

  /**
   * Matches rows by address only; the other fields of the passed device are never bound.
   */
  private final EntityDeletionOrUpdateAdapter<RecentDevice> __deletionAdapterOfRecentDevice;

  /**
   * One statement reused across deleteByAddress calls; every acquire() call on it is paired with release
   * in a finally block.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByAddress;

  /**
   * All three adapters are created once here and keep __db, so every later call reuses them
   * instead of rebuilding SQL.
   */
  public RecentDeviceDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRecentDevice = new EntityInsertionAdapter<RecentDevice>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `recent` (`address`,`name`,`type`,`color`,`lastActivity`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecentDevice value) {
        // Placeholders 1 to 5 follow the column order in the SQL string above, so the two must
        // change together. Every column is NOT NULL in the schema, so binding NULL for a missing
        // field makes the insert fail with a constraint error instead of storing an empty value.
        if (value.getAddress() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAddress());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getType() == null) {
          stmt.bindNull(3);
        } else {
          // Enums are stored as their constant names, e.g. Type.TYLER_M becomes the text TYLER_M,
          // which __stringToType turns back into the constant on read.
          stmt.bindString(3, __typeToString(value.getType()));
        }
        if (value.getColor() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, __colorToString(value.getColor()));
        }
        // No null branch is needed for a primitive long; the reads sort on this value to find the
        // most recent device.
        stmt.bindLong(5, value.getLastActivity());
      }
    };
    this.__deletionAdapterOfRecentDevice = new EntityDeletionOrUpdateAdapter<RecentDevice>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `recent` WHERE `address` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecentDevice value) {
        if (value.getAddress() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAddress());
        }
      }
    };
    this.__preparedStmtOfDeleteByAddress = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM recent WHERE address=?";
        return _query;
      }
    };
  }

  @Override
  public Completable delete(final RecentDevice device) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          __deletionAdapterOfRecentDevice.handle(device);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Single<RecentDevice> loadLatest() {
    // DESC with LIMIT 1 yields the row with the largest lastActivity; when two rows tie, SQL
    // leaves unspecified which one comes back.
    final String _sql = "SELECT * FROM recent ORDER BY lastActivity DESC LIMIT 1";
    // The query has no parameters, hence 0. The statement is acquired here and released only in
    // finalize, so the same statement serves every run of the Callable.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createSingle(new Callable<RecentDevice>() {
      @Override
      public RecentDevice call() throws Exception {
        final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfAddress = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "address");
          final int _cursorIndexOfName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfColor = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "color");
          final int _cursorIndexOfLastActivity = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "lastActivity");
          final RecentDevice _result;
          // An empty table leaves _result null, which is turned into EmptyResultSetException, so
          // callers receive an error and never a null device.
          if (_cursor.moveToFirst()) {
            final String _tmpAddress;
            if (_cursor.isNull(_cursorIndexOfAddress)) {
              _tmpAddress = null;
            } else {
              _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final Type _tmpType;
            // No isNull check is needed here: __stringToType maps a null column to null, while an
            // unrecognised name throws IllegalArgumentException out of call.
            _tmpType = __stringToType(_cursor.getString(_cursorIndexOfType));
            final Color _tmpColor;
            _tmpColor = __stringToColor(_cursor.getString(_cursorIndexOfColor));
            final long _tmpLastActivity;
            _tmpLastActivity = _cursor.getLong(_cursorIndexOfLastActivity);
            _result = new RecentDevice(_tmpAddress,_tmpName,_tmpType,_tmpColor,_tmpLastActivity);
          } else {
            _result = null;
          }
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          // Closed in finally so the cursor is freed even when mapping or the empty-result check
          // throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Single<RecentDevice> loadByAddress(final String address) {
    final String _sql = "SELECT * FROM recent WHERE address=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null address binds NULL, and address = NULL is never true in SQL, so the query finds no
    // row and the result fails with EmptyResultSetException.
    if (address == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, address);
    }
    return RxRoom.createSingle(new Callable<RecentDevice>() {
      @Override
      public RecentDevice call() throws Exception {
        final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfAddress = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "address");
          final int _cursorIndexOfName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfColor = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "color");
          final int _cursorIndexOfLastActivity = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "lastActivity");
          final RecentDevice _result;
          // Row mapping is identical to loadLatest; only the WHERE clause and the bound argument
          // differ.
          if (_cursor.moveToFirst()) {
            final String _tmpAddress;
            if (_cursor.isNull(_cursorIndexOfAddress)) {
              _tmpAddress = null;
            } else {
              _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final Type _tmpType;
            _tmpType = __stringToType(_cursor.getString(_cursorIndexOfType));
            final Color _tmpColor;
            _tmpColor = __stringToColor(_cursor.getString(_cursorIndexOfColor));
            final long _tmpLastActivity;
            _tmpLastActivity = _cursor.getLong(_cursorIndexOfLastActivity);
            _result = new RecentDevice(_tmpAddress,_tmpName,_tmpType,_tmpColor,_tmpLastActivity);
          } else {
            _result = null;
          }
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public void replace(final RecentDevice device) {
    // Unlike the other writes, this executes immediately on the calling thread. assertNotSuspendingTransaction() and beginTransaction() come
    // first, and endTransaction() in finally always follows even if the insert throws. Because the insert uses
    // OR REPLACE on the address key, calling this for a known device replaces its stored name,
    // type, color and lastActivity.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfRecentDevice.insert(device);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Completable deleteByAddress(final String address) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // Taken before beginTransaction() and released after endTransaction() in finally, so a failing executeUpdateDelete() still returns the
        // statement for the next call.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByAddress.acquire();
        int _argIndex = 1;
        // A null address binds NULL, which matches no row, so the delete removes nothing and
        // completes without error.
        if (address == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, address);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteByAddress.release(_stmt);
        }
      }
    });
  }

  @Override
  public LiveData<List<RecentDevice>> getAll() {
    final String _sql = "SELECT * FROM recent ORDER BY lastActivity DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // createLiveData is given the recent table, so Room reruns the Callable and emits a fresh list
    // whenever that table changes.
    return __db.getInvalidationTracker().createLiveData(new String[] {"recent"}, false, new Callable<List<RecentDevice>>() {
      @Override
      public List<RecentDevice> call() throws Exception {
        final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfAddress = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "address");
          final int _cursorIndexOfName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfColor = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "color");
          final int _cursorIndexOfLastActivity = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "lastActivity");
          // Presized from the row count. An empty table yields an empty list rather than the
          // exception loadLatest throws, and rows arrive newest first because of the ORDER BY.
          final List<RecentDevice> _result = new ArrayList<RecentDevice>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final RecentDevice _item;
            final String _tmpAddress;
            if (_cursor.isNull(_cursorIndexOfAddress)) {
              _tmpAddress = null;
            } else {
              _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final Type _tmpType;
            _tmpType = __stringToType(_cursor.getString(_cursorIndexOfType));
            final Color _tmpColor;
            _tmpColor = __stringToColor(_cursor.getString(_cursorIndexOfColor));
            final long _tmpLastActivity;
            _tmpLastActivity = _cursor.getLong(_cursorIndexOfLastActivity);
            _item = new RecentDevice(_tmpAddress,_tmpName,_tmpType,_tmpColor,_tmpLastActivity);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Returns each constant's own name. The default branch throws when Color has a constant not
   * listed here, so a new color must be added both here and in __stringToColor, or saving a device
   * with it fails.
   */
  private String __colorToString(final Color _value) {
    if (_value == null) {
      return null;
    }
    switch (_value) {
      case DARK: {
        return "DARK";
      }
      case LIGHT: {
        return "LIGHT";
      }
      case CORAL: {
        return "CORAL";
      }
      case MINT: {
        return "MINT";
      }
      case NIGHTGREY: {
        return "NIGHTGREY";
      }
      case P1: {
        return "P1";
      }
      case P2: {
        return "P2";
      }
      case E1: {
        return "E1";
      }
      case P3: {
        return "P3";
      }
      default: {
        throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
      }
    }
  }

  /**
   * Covers 22 Type constants. The text written must exactly equal a case in __stringToType, so
   * renaming a constant or its string leaves rows already stored unreadable.
   */
  private String __typeToString(final Type _value) {
    if (_value == null) {
      return null;
    }
    switch (_value) {
      case ARNOLD: {
        return "ARNOLD";
      }
      case FREEMAN: {
        return "FREEMAN";
      }
      case DESIR: {
        return "DESIR";
      }
      case SAXON: {
        return "SAXON";
      }
      case OWENS: {
        return "OWENS";
      }
      case DUPLANTIS: {
        return "DUPLANTIS";
      }
      case SAMMY: {
        return "SAMMY";
      }
      case TYLER_S: {
        return "TYLER_S";
      }
      case TYLER_M: {
        return "TYLER_M";
      }
      case TYLER_L: {
        return "TYLER_L";
      }
      case LENNOX: {
        return "LENNOX";
      }
      case IGGY: {
        return "IGGY";
      }
      case INFINITE: {
        return "INFINITE";
      }
      case EMBERTON_II: {
        return "EMBERTON_II";
      }
      case JETT: {
        return "JETT";
      }
      case ASLLANI: {
        return "ASLLANI";
      }
      case FILIPPA: {
        return "FILIPPA";
      }
      case GAHAN: {
        return "GAHAN";
      }
      case KALLA: {
        return "KALLA";
      }
      case MOON: {
        return "MOON";
      }
      case ASLLANI_RAW: {
        return "ASLLANI_RAW";
      }
      case JETT_RAW: {
        return "JETT_RAW";
      }
      default: {
        throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
      }
    }
  }

  private Color __stringToColor(final String _value) {
    if (_value == null) {
      return null;
    }
    // Matching is exact and case-sensitive: DARK maps to Color.DARK, but dark or any unlisted name
    // throws IllegalArgumentException, failing the whole query that read the row.
    switch (_value) {
      case "NIGHTGREY": {
        return Color.NIGHTGREY;
      }
      case "E1": {
        return Color.E1;
      }
      case "P1": {
        return Color.P1;
      }
      case "P2": {
        return Color.P2;
      }
      case "P3": {
        return Color.P3;
      }
      case "DARK": {
        return Color.DARK;
      }
      case "MINT": {
        return Color.MINT;
      }
      case "CORAL": {
        return Color.CORAL;
      }
      case "LIGHT": {
        return Color.LIGHT;
      }
      default: {
        throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
      }
    }
  }

  private Type __stringToType(final String _value) {
    if (_value == null) {
      return null;
    }
    // Same rule as __stringToColor, e.g. EMBERTON_II gives Type.EMBERTON_II, while any unlisted
    // text throws.
    switch (_value) {
      case "LENNOX": {
        return Type.LENNOX;
      }
      case "ASLLANI_RAW": {
        return Type.ASLLANI_RAW;
      }
      case "JETT_RAW": {
        return Type.JETT_RAW;
      }
      case "DUPLANTIS": {
        return Type.DUPLANTIS;
      }
      case "TYLER_L": {
        return Type.TYLER_L;
      }
      case "TYLER_M": {
        return Type.TYLER_M;
      }
      case "TYLER_S": {
        return Type.TYLER_S;
      }
      case "FILIPPA": {
        return Type.FILIPPA;
      }
      case "IGGY": {
        return Type.IGGY;
      }
      case "JETT": {
        return Type.JETT;
      }
      case "MOON": {
        return Type.MOON;
      }
      case "ASLLANI": {
        return Type.ASLLANI;
      }
      case "DESIR": {
        return Type.DESIR;
      }
      case "GAHAN": {
        return Type.GAHAN;
      }
      case "KALLA": {
        return Type.KALLA;
      }
      case "OWENS": {
        return Type.OWENS;
      }
      case "SAMMY": {
        return Type.SAMMY;
      }
      case "SAXON": {
        return Type.SAXON;
      }
      case "FREEMAN": {
        return Type.FREEMAN;
      }
      case "INFINITE": {
        return Type.INFINITE;
      }
      case "EMBERTON_II": {
        return Type.EMBERTON_II;
      }
      case "ARNOLD": {
        return Type.ARNOLD;
      }
      default: {
        throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
      }
    }
  }

  /**
   * Reports no extra type converters for this DAO; AdidasDatabase_Impl.getRequiredTypeConverters() registers this list
   * under RecentDeviceDao.
   */
  public static List<Class<?>> getDependencies() {
    return Collections.emptyList();
  }
}

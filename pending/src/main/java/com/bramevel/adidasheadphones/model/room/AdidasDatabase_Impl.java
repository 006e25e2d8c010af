/*
 * Room database with two tables, recent and solarGain, whose schema is created, dropped and
 * checked by the RoomOpenHelper delegate built in j(). i() registers both tables with an
 * InvalidationTracker so observers learn of writes to them. The two DAO getters lazily build one
 * shared RecentDeviceDaoImpl and SolarGainDaoImpl bound to this database. f() deletes every row
 * from both tables, then runs a WAL checkpoint and, depending on f2(), a VACUUM. No
 * auto-migrations are declared, and s() reports which converter classes each DAO depends on.
 */
package com.bramevel.adidasheadphones.model.room;

import androidx.annotation.n0_2;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.bramevel.adidasheadphones.model.room.dao.RecentDeviceDao;
import com.bramevel.adidasheadphones.model.room.dao.RecentDeviceDaoImpl;
import com.bramevel.adidasheadphones.model.room.dao.SolarGainDao;
import com.bramevel.adidasheadphones.model.room.dao.SolarGainDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AdidasDatabase_Impl extends AdidasDatabase {
  /**
   * Volatile so that the unsynchronized null check in the getter sees a fully built DAO once
   * another thread has published it.
   */
  private volatile RecentDeviceDao _recentDeviceDao;

  private volatile SolarGainDao _solarGainDao;

  @Override
  protected InvalidationTracker i() {
    // Both maps are empty because there are no shadow tables or views, so only the two real tables
    // are tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "recent","solarGain");
  }

  @Override
  public void f() {
    // Clears the rows of both tables but keeps the schema, so the database stays usable
    // afterwards.
    super.c();
    final SupportSQLiteDatabase _db = super.p().P1();
    try {
      super.e();
      _db.K("DELETE FROM `recent`");
      _db.K("DELETE FROM `solarGain`");
      super.K();
    } finally {
      // Runs whether or not a DELETE threw, so k() always follows the e() call above and the
      // checkpoint and VACUUM are always attempted.
      super.k();
      _db.S1("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM runs only when f2() returns false; otherwise the file keeps its current size.
      if (!_db.f2()) {
        _db.K("VACUUM");
      }
    }
  }

  @Override
  public RecentDeviceDao getRecentDeviceDao() {
    // Fast path with no locking once the DAO exists. The second null check under
    // synchronized(this) stops two racing threads from each creating an instance, so every caller
    // gets the same object.
    if (_recentDeviceDao != null) {
      return _recentDeviceDao;
    } else {
      synchronized(this) {
        if(_recentDeviceDao == null) {
          _recentDeviceDao = new RecentDeviceDaoImpl(this);
        }
        return _recentDeviceDao;
      }
    }
  }

  @Override
  public SolarGainDao getSolarGainDao() {
    // Same double-checked pattern as getRecentDeviceDao, applied to the solar gain DAO.
    if (_solarGainDao != null) {
      return _solarGainDao;
    } else {
      synchronized(this) {
        if(_solarGainDao == null) {
          _solarGainDao = new SolarGainDaoImpl(this);
        }
        return _solarGainDao;
      }
    }
  }

  @Override
  protected SupportSQLiteOpenHelper j(
      DatabaseConfiguration config) {
      // The delegate holds all schema knowledge: a creates, b drops, g validates. The first string
      // argument after it equals the identity_hash that a writes into room_master_table, so a
      // freshly created file carries the identity this helper expects.
      RoomOpenHelper delegate = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
          @Override
          public void a(SupportSQLiteDatabase db) {
              // Columns and primary keys here must match the TableInfo built in g, or validation
              // fails. recent allows one row per address; solarGain allows one row per timestamp,
              // so a second entry with the same timestamp cannot coexist with the first.
              db.K("CREATE TABLE IF NOT EXISTS `recent` (`address` TEXT NOT NULL, `name` TEXT NOT NULL, `type` TEXT NOT NULL, `color` TEXT NOT NULL, `lastActivity` INTEGER NOT NULL, PRIMARY KEY(`address`))");
              db.K("CREATE TABLE IF NOT EXISTS `solarGain` (`timestamp` INTEGER NOT NULL, `gain` REAL NOT NULL, `timeDelta` INTEGER NOT NULL, `serial` TEXT NOT NULL, PRIMARY KEY(`timestamp`))");
              db.K("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
              db.K("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ac02c037801eb76196912c64a5faf526')");
          }

          @Override
          public void b(SupportSQLiteDatabase db) {
              db.K("DROP TABLE IF EXISTS `recent`");
              db.K("DROP TABLE IF EXISTS `solarGain`");
              // h may be null, hence the guard; each entry is cast to RoomDatabase.Callback and
              // its b receives the database after both tables are dropped.
              if (AdidasDatabase_Impl.this.h != null) {
                  int _size = AdidasDatabase_Impl.this.h.size();
                  for (int _i = 0; _i < _size; _i++) {
                      ((RoomDatabase.Callback) AdidasDatabase_Impl.this.h.get(_i)).b(db);
                  }
              }
          }

          @Override
          protected void c(SupportSQLiteDatabase db) {
              // Forwards the database to a of every registered callback in list order; a null h
              // means there is nothing to notify.
              if (AdidasDatabase_Impl.this.h != null) {
                  int _size = AdidasDatabase_Impl.this.h.size();
                  for (int _i = 0; _i < _size; _i++) {
                      ((RoomDatabase.Callback) AdidasDatabase_Impl.this.h.get(_i)).a(db);
                  }
              }
          }

          @Override
          public void d(SupportSQLiteDatabase db) {
              // Field a is set before A(db) and the callbacks run, so they all see it already
              // assigned.
              AdidasDatabase_Impl.this.a = db;
              AdidasDatabase_Impl.this.A(db);
              if (AdidasDatabase_Impl.this.h != null) {
                  int _size = AdidasDatabase_Impl.this.h.size();
                  for (int _i = 0; _i < _size; _i++) {
                      ((RoomDatabase.Callback) AdidasDatabase_Impl.this.h.get(_i)).c(db);
                  }
              }
          }

          @Override
          public void e(SupportSQLiteDatabase db) {
          }

          @Override
          public void f(SupportSQLiteDatabase db) {
              androidx.room.util.DBUtil.b(db);
          }

          @Override
          protected RoomOpenHelper.ValidationResult g(SupportSQLiteDatabase db) {
              // Expected shape of recent: every column NOT NULL (third argument true), address
              // alone at primary key position 1, and no foreign keys or indices. It is compared
              // with what TableInfo.a returns for the live database.
              final HashMap<String, TableInfo.Column> _columnsRecent =
                      new HashMap<String, TableInfo.Column>(5);
              _columnsRecent.put("address", new TableInfo.Column("address", "TEXT", true, 1, null, 1));
              _columnsRecent.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
              _columnsRecent.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
              _columnsRecent.put("color", new TableInfo.Column("color", "TEXT", true, 0, null, 1));
              _columnsRecent.put("lastActivity", new TableInfo.Column("lastActivity", "INTEGER", true, 0, null, 1));
              final HashSet<TableInfo.b_2> _foreignKeysRecent = new HashSet<TableInfo.b_2>(0);
              final HashSet<TableInfo.d_2> _indicesRecent = new HashSet<TableInfo.d_2>(0);
              final TableInfo _infoRecent = new TableInfo("recent", _columnsRecent, _foreignKeysRecent, _indicesRecent);
              final TableInfo _existingRecent = TableInfo.a(db, "recent");
              // Checking stops at the first mismatch, so when recent differs, solarGain is never
              // inspected; the message includes both the expected and found forms for diagnosis.
              if (!_infoRecent.equals(_existingRecent)) {
                  return new RoomOpenHelper.ValidationResult(false, "recent(com.bramevel.adidasheadphones.model.room.entity.RecentDevice).\n"
                          + " Expected:\n" + _infoRecent + "\n"
                          + " Found:\n" + _existingRecent);
              }
              final HashMap<String, TableInfo.Column> _columnsSolarGain =
                      new HashMap<String, TableInfo.Column>(4);
              // timestamp is the only column with a non-zero key position, matching PRIMARY
              // KEY(`timestamp`) in a.
              _columnsSolarGain.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 1, null, 1));
              _columnsSolarGain.put("gain", new TableInfo.Column("gain", "REAL", true, 0, null, 1));
              _columnsSolarGain.put("timeDelta", new TableInfo.Column("timeDelta", "INTEGER", true, 0, null, 1));
              _columnsSolarGain.put("serial", new TableInfo.Column("serial", "TEXT", true, 0, null, 1));
              final HashSet<TableInfo.b_2> _foreignKeysSolarGain = new HashSet<TableInfo.b_2>(0);
              final HashSet<TableInfo.d_2> _indicesSolarGain = new HashSet<TableInfo.d_2>(0);
              final TableInfo _infoSolarGain = new TableInfo("solarGain", _columnsSolarGain, _foreignKeysSolarGain, _indicesSolarGain);
              final TableInfo _existingSolarGain = TableInfo.a(db, "solarGain");
              if (!_infoSolarGain.equals(_existingSolarGain)) {
                  return new RoomOpenHelper.ValidationResult(false, "solarGain(com.bramevel.adidasheadphones.model.room.entity.SolarGainEntry).\n"
                          + " Expected:\n" + _infoSolarGain + "\n"
                          + " Found:\n" + _existingSolarGain);
              }
              // Reached only when both tables match their expected shape.
              return new RoomOpenHelper.ValidationResult(true, null);
          }
      }, "ac02c037801eb76196912c64a5faf526", "aea084d507c0ee5b08377140374bde04");
      SupportSQLiteOpenHelper.Configuration builder = SupportSQLiteOpenHelper.Configuration.a(config.b)
              .c(config.c)
              .b(delegate)
              .a();
      return config.a.a(builder);
  }

  @Override
  public List<p1.b_2> l(@n0_2 Map<Class<? extends p1.a_2>, p1.a_2> autoMigrationSpecs) {
    // No auto-migrations exist, so the specs map is ignored and an empty list is returned.
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends p1.a_2>> r() {
    // Empty because no auto-migration spec classes are needed.
    final Set<Class<? extends p1.a_2>> _autoMigrationSpecsSet = new HashSet<Class<? extends p1.a_2>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> s() {
    // Keys are DAO interfaces, values the converter classes they require; RecentDeviceDaoImpl
    // contributes an empty list because its enum conversions are private methods of its own.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(RecentDeviceDao.class, RecentDeviceDaoImpl.getDependencies());
    _typeConvertersMap.put(SolarGainDao.class, SolarGainDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }
}

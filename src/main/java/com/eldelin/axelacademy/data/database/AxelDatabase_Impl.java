/*
 * Builds the SQLite database behind AxelDatabase and hands out its two DAOs. createOpenHelper
 * gives RoomOpenHelper a delegate that creates or drops the Account and Level tables and writes a
 * schema identity hash. It then passes the result to the configured open helper factory. The
 * invalidation tracker and clearAllTables name the same two tables, so a new table has to be added
 * to the create, drop, tracker and clear lists together. Each DAO is created on its first request
 * and reused after that.
 */
package com.eldelin.axelacademy.data.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.eldelin.axelacademy.data.database.dao.AccountDao;
import com.eldelin.axelacademy.data.database.dao.AccountDao_Impl;
import com.eldelin.axelacademy.data.database.dao.LevelDao;
import com.eldelin.axelacademy.data.database.dao.LevelDao_Impl;

import java.util.HashMap;

@SuppressWarnings("unchecked")
public final class AxelDatabase_Impl extends AxelDatabase {
    /**
     * Volatile, so that a DAO published inside the synchronized block is seen by other threads
     * taking the unsynchronized fast path in accountDao.
     */
    private volatile AccountDao _accountDao;

    private volatile LevelDao _levelDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The delegate declares schema version 1, and the first hash string after it is the same
        // value that createAllTables writes into room_master_table.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // AUTOINCREMENT keeps SQLite from reusing an id after its row is deleted.
                // businessName, vat, city, province and phone are the only Account columns that
                // accept NULL.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Account` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `email` TEXT NOT NULL, `name` TEXT NOT NULL, `surname` TEXT NOT NULL, `businessName` TEXT, `vat` TEXT, `city` TEXT, `province` TEXT, `phone` TEXT, `pwd` TEXT NOT NULL, `nProducts` INTEGER NOT NULL, `score` INTEGER NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Level` (`Id` INTEGER NOT NULL, `Description` TEXT NOT NULL, `Score` INTEGER NOT NULL, PRIMARY KEY(`Id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row 42 holds the schema identity hash, and INSERT OR REPLACE keeps it a single
                // row however often this runs.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a7f3c2e1b94d6058e1f2c3d4b5a69788')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `Account`");
                _db.execSQL("DROP TABLE IF EXISTS `Level`");
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The handle is stored before the tracker is initialised on it, so the tracker
                // works on the database that was just opened.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "a7f3c2e1b94d6058e1f2c3d4b5a69788", "5e0c1f4a7b2d93e86c1a0f2b3d4e5f60");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // There are no view-to-table mappings, and only Account and Level are observed for
        // changes.
        return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, java.util.Set<String>>(0), "Account", "Level");
    }

    @Override
    public void clearAllTables() {
        // false tells performClear that there are no foreign keys to defer, and it empties both
        // tables.
        performClear(false, "Account", "Level");
    }

    @Override
    public AccountDao accountDao() {
        if (_accountDao != null) {
            return _accountDao;
        }
        // Double-checked locking: the second null test inside the lock stops two threads that both
        // missed the fast path from building two instances.
        synchronized (this) {
            if (_accountDao == null) {
                _accountDao = new AccountDao_Impl(this);
            }
            return _accountDao;
        }
    }

    @Override
    public LevelDao levelDao() {
        if (_levelDao != null) {
            return _levelDao;
        }
        synchronized (this) {
            if (_levelDao == null) {
                _levelDao = new LevelDao_Impl(this);
            }
            return _levelDao;
        }
    }
}

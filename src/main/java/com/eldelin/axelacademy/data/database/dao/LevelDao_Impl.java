/*
 * Reads and writes LEVEL table rows as LevelEntity objects through the RoomDatabase given to the
 * constructor. insertOrReplace writes a whole list through the INSERT OR REPLACE adapter inside
 * one transaction. load returns an RxJava Single that runs no query until it is subscribed; then
 * it reads every row, highest Score first, and turns each cursor row into a new LevelEntity.
 */
package com.eldelin.axelacademy.data.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.eldelin.axelacademy.data.database.entities.LevelEntity;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class LevelDao_Impl extends LevelDao {
    /**
     * Shared by the adapters, the transaction calls and the cursor query, so all of them work on
     * the same database.
     */
    private final RoomDatabase db;

    /**
     * Binds Id, Description and Score into the INSERT OR REPLACE statement; insertOrReplace is the
     * only method here that uses it.
     */
    private final EntityInsertionAdapter<LevelEntity> __insertionAdapterOfLevelEntity;

    public LevelDao_Impl(RoomDatabase db) {
        this.db = db;
        new EntityInsertionAdapter<LevelEntity>(db) {
            @Override
            public String createQuery() {
                return "INSERT OR FAIL INTO `LEVEL` (`Id`,`Description`,`Score`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, LevelEntity value) {
                stmt.bindLong(1, value.getId());
                if (value.getDescription() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getDescription());
                }
                stmt.bindLong(3, value.getScore());
            }
        };
        this.__insertionAdapterOfLevelEntity = new EntityInsertionAdapter<LevelEntity>(db) {
            @Override
            public String createQuery() {
                // On a uniqueness conflict SQLite deletes the clashing row and inserts this one,
                // so saving an existing level overwrites it instead of failing.
                return "INSERT OR REPLACE INTO `LEVEL` (`Id`,`Description`,`Score`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, LevelEntity value) {
                // Parameters are numbered from 1 in the order of the column list, so Id is 1,
                // Description 2 and Score 3.
                stmt.bindLong(1, value.getId());
                // A missing description is stored as SQL NULL rather than passed to bindString.
                if (value.getDescription() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getDescription());
                }
                stmt.bindLong(3, value.getScore());
            }
        };
        new EntityDeletionOrUpdateAdapter<LevelEntity>(db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `LEVEL` WHERE `Id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, LevelEntity value) {
                stmt.bindLong(1, value.getId());
            }
        };
        new EntityDeletionOrUpdateAdapter<LevelEntity>(db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `LEVEL` SET `Id` = ?,`Description` = ?,`Score` = ? WHERE `Id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, LevelEntity value) {
                stmt.bindLong(1, value.getId());
                if (value.getDescription() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getDescription());
                }
                stmt.bindLong(3, value.getScore());
                stmt.bindLong(4, value.getId());
            }
        };
        new SharedSQLiteStatement(db) {
            @Override
            public String createQuery() {
                return "DELETE FROM LEVEL";
            }
        };
    }

    @Override
    public void insertOrReplace(List<LevelEntity> levelEntity) {
        // Room rejects this blocking call when it is made from inside a suspending transaction.
        db.assertNotSuspendingTransaction();
        // With one transaction, either the whole list is stored or none of it is; an empty list
        // commits with no rows written.
        db.beginTransaction();
        try {
            __insertionAdapterOfLevelEntity.insert(levelEntity);
            // Must run before endTransaction; if insert throws, this step is skipped and
            // endTransaction rolls everything back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public Single<List<LevelEntity>> load() {
        final String _sql = "  SELECT *  "
                + "FROM LEVEL  "
                + "ORDER BY Score DESC ";
        // The query has no placeholders, so the argument count is 0.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // If the table is empty, call returns an empty list, not null, so the Single still emits a
        // value.
        return RxRoom.createSingle(new Callable<List<LevelEntity>>() {
            @Override
            public List<LevelEntity> call() throws Exception {
                // Runs the query with no cancellation signal and without copying the cursor into
                // memory first.
                final Cursor _cursor = DBUtil.query(db, _statement, false, null);
                try {
                    // Column positions are looked up once, before the loop; a missing column
                    // throws instead of reading the wrong data.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "Id");
                    final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "Description");
                    final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "Score");
                    // Sizes the list to the row count, so adding rows never makes it grow.
                    final List<LevelEntity> _result = new ArrayList<LevelEntity>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final LevelEntity _item;
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final String _tmpDescription;
                        // A NULL Description comes back as null, which matches how the adapter
                        // binds a missing description.
                        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                        final int _tmpScore;
                        _tmpScore = _cursor.getInt(_cursorIndexOfScore);
                        _item = new LevelEntity(_tmpId, _tmpDescription, _tmpScore);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Closes the cursor on both a normal return and an exception thrown while
                    // reading.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Returns the pooled query object when this Callable is finalized, so it is held
                // for as long as the Single might still run the query.
                _statement.release();
            }
        });
    }
}

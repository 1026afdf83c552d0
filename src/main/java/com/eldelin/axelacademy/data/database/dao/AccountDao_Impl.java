/*
 * Reads and writes the Account table. Inserts go through an insertion adapter that binds each
 * AccountEntity field by position. The delete and the two single-column updates reuse shared
 * compiled statements, which execute runs inside a transaction and hands back afterwards. load
 * wraps a one-row query in an RxJava Single that fails with EmptyResultSetException when the table
 * is empty. Every write checks that it is not inside a suspending transaction before it opens its
 * own.
 */
package com.eldelin.axelacademy.data.database.dao;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.eldelin.axelacademy.data.database.entities.AccountEntity;

import io.reactivex.Single;

import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class AccountDao_Impl extends AccountDao {
    private final RoomDatabase db;

    private final EntityInsertionAdapter<AccountEntity> __insertionAdapterOfAccountEntity;

    /**
     * Each shared statement is compiled once and lent out by acquire, and it must be returned
     * through release after use.
     */
    private final SharedSQLiteStatement __preparedStmtOfDelete;

    private final SharedSQLiteStatement __preparedStmtOfUpdateScore;

    private final SharedSQLiteStatement __preparedStmtOfUpdateProducts;

    public AccountDao_Impl(RoomDatabase db) {
        this.db = db;
        // An id of 0 is stored as NULL, so SQLite generates the next one.
        this.__insertionAdapterOfAccountEntity = new EntityInsertionAdapter<AccountEntity>(db) {
            @Override
            public String createQuery() {
                // OR REPLACE overwrites the whole row that has the same id. For example, an entity
                // with id 7 replaces row 7, including its score and nProducts.
                return "INSERT OR REPLACE INTO `Account` (`id`,`email`,`name`,`surname`,`businessName`,`vat`,`city`,`province`,`phone`,`pwd`,`nProducts`,`score`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AccountEntity value) {
                // Positions 1 to 12 follow the column list in createQuery, so reordering either
                // one means changing the other to match.
                stmt.bindLong(1, value.getId());
                stmt.bindString(2, value.getEmail());
                stmt.bindString(3, value.getName());
                stmt.bindString(4, value.getSurname());
                // These five fields are the nullable columns; the other text columns are NOT NULL
                // in the table and are bound directly.
                bindNullable(stmt, 5, value.getBusinessName());
                bindNullable(stmt, 6, value.getVat());
                bindNullable(stmt, 7, value.getCity());
                bindNullable(stmt, 8, value.getProvince());
                bindNullable(stmt, 9, value.getPhone());
                stmt.bindString(10, value.getPwd());
                stmt.bindLong(11, value.getNProducts());
                stmt.bindLong(12, value.getScore());
            }
        };
        this.__preparedStmtOfDelete = new SharedSQLiteStatement(db) {
            @Override
            public String createQuery() {
                // There is no WHERE clause, so this empties the whole table.
                return "DELETE FROM Account";
            }
        };
        this.__preparedStmtOfUpdateScore = new SharedSQLiteStatement(db) {
            @Override
            public String createQuery() {
                // score is parameter 1 and id is parameter 2, matching the bind order in
                // updateScore.
                return "UPDATE Account SET score = ? WHERE id = ?";
            }
        };
        this.__preparedStmtOfUpdateProducts = new SharedSQLiteStatement(db) {
            @Override
            public String createQuery() {
                return "UPDATE Account SET nProducts = ? WHERE id = ?";
            }
        };
    }

    /**
     * Binds SQL NULL for a missing value and the text otherwise.
     */
    private static void bindNullable(SupportSQLiteStatement stmt, int index, String value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    @Override
    public void insertOrReplace(List<AccountEntity> entities) {
        // The whole list is written in one transaction. If any row fails, endTransaction runs
        // without setTransactionSuccessful and every row in the list is rolled back.
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            __insertionAdapterOfAccountEntity.insert(entities);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void delete() {
        execute(__preparedStmtOfDelete.acquire(), __preparedStmtOfDelete);
    }

    @Override
    public void updateScore(int id, int score) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateScore.acquire();
        _stmt.bindLong(1, score);
        _stmt.bindLong(2, id);
        execute(_stmt, __preparedStmtOfUpdateScore);
    }

    @Override
    public void updateProducts(int id, int nProducts) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateProducts.acquire();
        _stmt.bindLong(1, nProducts);
        _stmt.bindLong(2, id);
        execute(_stmt, __preparedStmtOfUpdateProducts);
    }

    /**
     * Runs an acquired statement in its own transaction. The finally block returns the statement
     * to its shared holder once the transaction ends, even when the update throws, so that the
     * next acquire can reuse it.
     */
    private void execute(SupportSQLiteStatement _stmt, SharedSQLiteStatement _shared) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            // An id that matches no row changes nothing and raises no error. For example,
            // updateScore(99, 10) with no row 99 updates zero rows.
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            _shared.release(_stmt);
        }
    }

    @Override
    public Single<AccountEntity> load() {
        // There is no ORDER BY, so when several rows exist SQLite decides which one comes back.
        final String _sql = "SELECT * FROM Account LIMIT 1";
        // The query has 0 bind arguments.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return RxRoom.createSingle(new Callable<AccountEntity>() {
            @Override
            public AccountEntity call() throws Exception {
                // false asks for no copy of the cursor, and null means there is no cancellation
                // signal.
                final Cursor _cursor = DBUtil.query(db, _statement, false, null);
                try {
                    // An empty table makes the Single fail instead of emitting null.
                    if (!_cursor.moveToFirst()) {
                        throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
                    }
                    // Columns are looked up by name, so the column order of SELECT * does not
                    // matter, but the argument order must follow the AccountEntity constructor.
                    // getString gives null for a NULL nullable column.
                    return new AccountEntity(
                            _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "id")),
                            _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "email")),
                            _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "name")),
                            _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "surname")),
                            _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "businessName")),
                            _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "vat")),
                            _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "city")),
                            _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "province")),
                            _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "phone")),
                            _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "pwd")),
                            _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "nProducts")),
                            _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "score")));
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The pooled query is released only when this callable is collected, so each
                // subscription to the Single can run the same statement.
                _statement.release();
            }
        });
    }
}

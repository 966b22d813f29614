/*
 * Keeps purchases in the SQLite table Purchase through a Room database. Each write method acquires
 * its one shared prepared statement, binds its arguments, runs it inside its own transaction and
 * hands the statement back in a finally block. The two readers turn every row of the table into a
 * PurchaseParams: getAll does it at once on the calling thread, and observeAll returns LiveData
 * that runs the query again whenever the table is invalidated. The statements are built once in
 * the constructor and shared by every call, which is why every write has to release the statement
 * it acquired.
 */
package unnamed;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room-generated implementation of {@link PurchaseRepository}.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PurchaseRepositoryImpl extends PurchaseRepository {
  // The database that every statement and query here runs against. Its transactions wrap each
  // write.
  private final RoomDatabase __db;

  // Inserts whole rows. With INSERT OR REPLACE, a row that conflicts with a stored row on a unique
  // key replaces the stored row instead of failing.
  private final EntityInsertionAdapter<PurchaseParams> __insertionAdapterOfPurchaseParams;

  // A SharedSQLiteStatement gives out its one compiled statement while it is free and a new one
  // while another caller holds it, so concurrent writes do not share bindings.
  private final SharedSQLiteStatement __preparedStmtOfUpdateString;

  private final SharedSQLiteStatement __preparedStmtOfPutInt;

  private final SharedSQLiteStatement __preparedStmtOfPutLong;

  private final SharedSQLiteStatement __preparedStmtOfPutString;

  private final SharedSQLiteStatement __preparedStmtOfDeleteEntry;

  private final SharedSQLiteStatement __preparedStmtOfRenameEntry;

  private final SharedSQLiteStatement __preparedStmtOfUpdateInt;

  public PurchaseRepositoryImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPurchaseParams = new EntityInsertionAdapter<PurchaseParams>(__db) {
      @Override
      public String createQuery() {
        // The column order fixes the binding positions below: 1 purchase_token, 2 sku, 3
        // purchase_time, 4 order_id, 5 jwt, 6 flags.
        return "INSERT OR REPLACE INTO `Purchase` (`purchase_token`,`sku`,`purchase_time`,`order_id`,`jwt`,`flags`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PurchaseParams value) {
        // Each nullable string is bound as SQL NULL when absent, because bindString does not take
        // null. getCommitHash fills purchase_token here, and getBranch fills sku next.
        if (value.getCommitHash() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCommitHash());
        }
        if (value.getBranch() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getBranch());
        }
        // purchase_time and flags are primitives, so they are bound without a null check.
        // getBuildTime fills purchase_time.
        stmt.bindLong(3, value.getBuildTime());
        // getVersionName fills order_id, and getUri fills jwt.
        if (value.getVersionName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getVersionName());
        }
        if (value.getUri() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getUri());
        }
        stmt.bindLong(6, value.getFlags());
      }
    };
    this.__preparedStmtOfUpdateString = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // updateString's statement replaces jwt in the row with the given purchase_token.
        final String _query = "UPDATE Purchase SET jwt = (?) WHERE purchase_token = (?)";
        return _query;
      }
    };
    this.__preparedStmtOfPutInt = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // putInt's statement ORs the given bits into flags instead of overwriting them. flags
        // 0b0101 with value 0b0010 becomes 0b0111, and setting a bit that is already set changes
        // nothing.
        final String _query = "UPDATE Purchase SET flags = flags | (?) WHERE purchase_token = (?)";
        return _query;
      }
    };
    this.__preparedStmtOfPutLong = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // putLong's statement overwrites purchase_time.
        final String _query = "UPDATE Purchase SET purchase_time = (?) WHERE purchase_token = (?)";
        return _query;
      }
    };
    this.__preparedStmtOfPutString = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // putString's statement overwrites order_id.
        final String _query = "UPDATE Purchase SET order_id = (?) WHERE purchase_token = (?)";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteEntry = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // deleteEntry's statement removes a row only when both token and sku match. A row with the
        // same token and a different sku stays.
        final String _query = "DELETE FROM Purchase WHERE purchase_token = (?) AND sku = (?)";
        return _query;
      }
    };
    this.__preparedStmtOfRenameEntry = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // renameEntry's statement moves a row to a new purchase_token. The new value comes first
        // because it fills SET, and the old value fills WHERE.
        final String _query = "UPDATE Purchase SET purchase_token = (?) WHERE purchase_token = (?)";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateInt = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // updateInt's statement overwrites flags outright, unlike putInt's bitwise OR.
        final String _query = "UPDATE Purchase SET flags = (?) WHERE purchase_token = (?)";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final List<PurchaseParams> params) {
    // The whole list goes in one transaction. If any row throws, endTransaction runs without
    // setTransactionSuccessful, and none of the rows are kept.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPurchaseParams.insert(params);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateString(final String key, final String value) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateString.acquire();
    // The value goes to position 1 (jwt) and the token to position 2, matching the statement. A
    // null value stores NULL in jwt.
    int _argIndex = 1;
    if (value == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, value);
    }
    _argIndex = 2;
    // A null key binds NULL. Since "= NULL" never matches in SQL, no row changes.
    if (key == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, key);
    }
    // The transaction opens after binding. The finally block ends it and releases the statement
    // even when the update throws, so the shared statement is free for the next caller.
    __db.beginTransaction();
    try {
      // The count of changed rows is not returned, so a token with no row changes nothing and
      // reports nothing.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateString.release(_stmt);
    }
  }

  @Override
  public void putInt(final String key, final int value) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfPutInt.acquire();
    int _argIndex = 1;
    // The int is bound as a long and ORed into flags by the statement.
    _stmt.bindLong(_argIndex, value);
    _argIndex = 2;
    if (key == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, key);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfPutInt.release(_stmt);
    }
  }

  @Override
  public void putLong(final String key, final long value) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfPutLong.acquire();
    int _argIndex = 1;
    // The new purchase_time is bound in the first position, before the token.
    _stmt.bindLong(_argIndex, value);
    _argIndex = 2;
    if (key == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, key);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfPutLong.release(_stmt);
    }
  }

  @Override
  public void putString(final String key, final String value) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfPutString.acquire();
    int _argIndex = 1;
    // A null value sets order_id to NULL.
    if (value == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, value);
    }
    _argIndex = 2;
    if (key == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, key);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfPutString.release(_stmt);
    }
  }

  @Override
  public void deleteEntry(final String key, final String value) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteEntry.acquire();
    int _argIndex = 1;
    // key binds the purchase_token and value binds the sku.
    if (key == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, key);
    }
    _argIndex = 2;
    if (value == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, value);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteEntry.release(_stmt);
    }
  }

  @Override
  public void renameEntry(final String oldKey, final String newKey) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRenameEntry.acquire();
    int _argIndex = 1;
    // newKey binds first and oldKey second, the reverse of the parameter order, to match SET
    // before WHERE.
    if (newKey == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, newKey);
    }
    _argIndex = 2;
    if (oldKey == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, oldKey);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRenameEntry.release(_stmt);
    }
  }

  @Override
  public void updateInt(final String key, final int value) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateInt.acquire();
    int _argIndex = 1;
    // Unlike putInt, this value replaces every bit of flags. Writing 0 clears them all.
    _stmt.bindLong(_argIndex, value);
    _argIndex = 2;
    if (key == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, key);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateInt.release(_stmt);
    }
  }

  @Override
  public List<PurchaseParams> getAll() {
    // Reads every row on the calling thread. No ORDER BY is given, so the row order is whatever
    // SQLite returns.
    final String _sql = "SELECT * FROM Purchase";
    // Takes a pooled query with zero arguments. The finally block hands it back after the cursor
    // closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop. A missing column throws
      // IllegalArgumentException.
      final int _cursorIndexOfPurchaseToken = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_token");
      final int _cursorIndexOfSku = CursorUtil.getColumnIndexOrThrow(_cursor, "sku");
      final int _cursorIndexOfPurchaseTime = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_time");
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
      final int _cursorIndexOfJwt = CursorUtil.getColumnIndexOrThrow(_cursor, "jwt");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      // getCount sizes the list up front. An empty table gives an empty list, not null.
      final List<PurchaseParams> _result = new ArrayList<PurchaseParams>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PurchaseParams _item;
        final String _tmpPurchaseToken;
        _tmpPurchaseToken = _cursor.getString(_cursorIndexOfPurchaseToken);
        final String _tmpSku;
        _tmpSku = _cursor.getString(_cursorIndexOfSku);
        final long _tmpPurchaseTime;
        _tmpPurchaseTime = _cursor.getLong(_cursorIndexOfPurchaseTime);
        final String _tmpOrderId;
        _tmpOrderId = _cursor.getString(_cursorIndexOfOrderId);
        final String _tmpJwt;
        _tmpJwt = _cursor.getString(_cursorIndexOfJwt);
        final int _tmpFlags;
        _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
        // The constructor takes sku before purchase_token, the reverse of the column order.
        // Swapping the two would mix up the strings.
        _item = new PurchaseParams(_tmpSku,_tmpPurchaseToken,_tmpPurchaseTime,_tmpOrderId,_tmpJwt,_tmpFlags);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor and the query are both freed whether the mapping finishes or throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<PurchaseParams>> observeAll() {
    final String _sql = "SELECT * FROM Purchase";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The LiveData runs the Callable while it has active observers and again whenever the Purchase
    // table is invalidated. false means the query runs outside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"Purchase"}, false, new Callable<List<PurchaseParams>>() {
      @Override
      public List<PurchaseParams> call() throws Exception {
        // Each run closes its own cursor but keeps the query, because later runs reuse it.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfPurchaseToken = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_token");
          final int _cursorIndexOfSku = CursorUtil.getColumnIndexOrThrow(_cursor, "sku");
          final int _cursorIndexOfPurchaseTime = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_time");
          final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
          final int _cursorIndexOfJwt = CursorUtil.getColumnIndexOrThrow(_cursor, "jwt");
          final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
          final List<PurchaseParams> _result = new ArrayList<PurchaseParams>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final PurchaseParams _item;
            final String _tmpPurchaseToken;
            _tmpPurchaseToken = _cursor.getString(_cursorIndexOfPurchaseToken);
            final String _tmpSku;
            _tmpSku = _cursor.getString(_cursorIndexOfSku);
            final long _tmpPurchaseTime;
            _tmpPurchaseTime = _cursor.getLong(_cursorIndexOfPurchaseTime);
            final String _tmpOrderId;
            _tmpOrderId = _cursor.getString(_cursorIndexOfOrderId);
            final String _tmpJwt;
            _tmpJwt = _cursor.getString(_cursorIndexOfJwt);
            final int _tmpFlags;
            _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
            _item = new PurchaseParams(_tmpSku,_tmpPurchaseToken,_tmpPurchaseTime,_tmpOrderId,_tmpJwt,_tmpFlags);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The shared query is released only when this Callable is garbage collected, since every
        // rerun needs it until then.
        _statement.release();
      }
    });
  }
}

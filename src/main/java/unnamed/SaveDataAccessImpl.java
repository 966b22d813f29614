/*
 * Stores and reads timed records in the Oc table for SaveDataAccess. Each CachedRecord maps to a
 * row of date, flags and a PackedIntPair split over item_id and item_type. add writes a row with
 * INSERT OR REPLACE, clear and removeRange delete through two compiled statements kept for reuse,
 * and query and lastTimestamp read by date. The remaining methods delegate to
 * SaveDataAccess.DefaultImpls, passing this object.
 */
package unnamed;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.List;

import dralalio.launcher.savesystem.sql.PackedIntPair;

/**
 * Room-generated implementation of {@link SaveDataAccess}.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SaveDataAccessImpl implements SaveDataAccess {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CachedRecord> __insertionAdapterOfCachedRecord;

  // Compiled once and shared: acquire hands out the statement and release returns it, so each use
  // must release in finally.
  private final SharedSQLiteStatement __preparedStmtOfClear;

  private final SharedSQLiteStatement __preparedStmtOfRemoveRange;

  public SaveDataAccessImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCachedRecord = new EntityInsertionAdapter<CachedRecord>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `Oc` (`date`,`flags`,`item_id`,`item_type`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CachedRecord value) {
        // The date column takes getRowId() and flags takes getTimestamp(); query() passes them
        // back as the first and third CachedRecord constructor arguments.
        stmt.bindLong(1, value.getRowId());
        stmt.bindLong(2, value.getTimestamp());
        // The pair's x goes to item_id and its y to item_type.
        stmt.bindLong(3, value.getRecord().x());
        stmt.bindLong(4, value.getRecord().y());
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Oc";
        return _query;
      }
    };
    this.__preparedStmtOfRemoveRange = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Oc WHERE item_id = (?) AND item_type = (?)";
        return _query;
      }
    };
  }

  // Same transaction pattern as the other writes here: a throw skips setTransactionSuccessful and
  // endTransaction rolls back.
  @Override
  public void add(final CachedRecord savedHitEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCachedRecord.insert(savedHitEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released after endTransaction, so the shared statement
    // is handed back only once the delete has finished.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public void removeRange(final int start, final int end) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveRange.acquire();
    // Two equality tests, not a range: start is bound as item_id and end as item_type, so only
    // rows matching both are deleted.
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, start);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, end);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveRange.release(_stmt);
    }
  }

  @Override
  public CachedRecord[] query(final long start, final long end) {
    // Both bounds are inclusive and rows come sorted by ascending date: start 100 and end 200
    // return the rows dated 100 through 200, 100 first; a start greater than end gives an empty
    // array.
    final String _sql = "SELECT * FROM Oc WHERE date >= (?) AND date <= (?) ORDER BY date ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, start);
    _argIndex = 2;
    _statement.bindLong(_argIndex, end);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "item_id");
      final int _cursorIndexOfItemType = CursorUtil.getColumnIndexOrThrow(_cursor, "item_type");
      // The array is sized from the cursor's row count and filled by a running index, one slot per
      // row.
      final CachedRecord[] _result = new CachedRecord[_cursor.getCount()];
      int _index = 0;
      while (_cursor.moveToNext()) {
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        final long _tmpFlags;
        _tmpFlags = _cursor.getLong(_cursorIndexOfFlags);
        final PackedIntPair _tmpRecord;
        // item_id and item_type are read back into one PackedIntPair, mirroring how add splits it.
        _tmpRecord = new PackedIntPair(_cursor.getInt(_cursorIndexOfItemId), _cursor.getInt(_cursorIndexOfItemType));
        _result[_index] = new CachedRecord(_tmpDate, _tmpRecord, _tmpFlags);
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long lastTimestamp() {
    // An aggregate with no GROUP BY yields one row even on an empty table, with a NULL value in
    // that case; the 0 fallback covers a cursor with no row.
    final String _sql = "SELECT MAX(date) FROM Oc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // From here on each method forwards to SaveDataAccess.DefaultImpls, with this object as the
  // first argument.
  @Override
  public void addAll(final List<PackedIntPair> records) {
    SaveDataAccess.DefaultImpls.addAll(this, records);
  }

  @Override
  public void insertAll(final List<PackedIntPair> records) {
    SaveDataAccess.DefaultImpls.insertAll(this, records);
  }

  @Override
  public void removeAll(final List<PackedIntPair> records) {
    SaveDataAccess.DefaultImpls.removeAll(this, records);
  }

  @Override
  public void deleteById(final int id, final int type) {
    SaveDataAccess.DefaultImpls.deleteById(this, id, type);
  }

  @Override
  public void setPageKind(final int id, final int type) {
    SaveDataAccess.DefaultImpls.setPageKind(this, id, type);
  }

  @Override
  public void save(final CachedRecord record) {
    SaveDataAccess.DefaultImpls.save(this, record);
  }

  @Override
  public CachedRecord[] findBetween(final long start, final long end) {
    return SaveDataAccess.DefaultImpls.findBetween(this, start, end);
  }

  @Override
  public CachedRecord[] getUsageEntities(final long start, final long end) {
    return SaveDataAccess.DefaultImpls.getUsageEntities(this, start, end);
  }
}

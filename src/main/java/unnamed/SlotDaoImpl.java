/*
 * Carries out SlotDao's abstract queries on the Feed table through SQLite statements. The insert,
 * single-feed delete and clear statements are built once in the constructor and reused through
 * acquire and release. Reads and the delete by a list of ids compile their SQL on each call. Every
 * write runs in a transaction of its own. The replace of a feed wraps SlotDao's delete-then-insert
 * in one outer transaction, so a feed is never left half replaced.
 */
package unnamed;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import dralalio.launcher.savesystem.sql.PackedIntPair;

/**
 * Room-generated implementation of {@link SlotDao}.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SlotDaoImpl extends SlotDao {
  // Every statement, query and transaction below goes through this database.
  private final RoomDatabase __db;

  // On a conflict the stored row is replaced instead of the insert failing.
  private final EntityInsertionAdapter<SaveSlot> __insertionAdapterOfSaveSlot;

  // One compiled statement is shared by all calls; acquire hands it out and release returns it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteFeed;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  public SlotDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSaveSlot = new EntityInsertionAdapter<SaveSlot>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `Feed` (`id`,`type`,`item_index`,`item_id`,`item_type`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SaveSlot value) {
        stmt.bindLong(1, value.getFirstValue());
        stmt.bindLong(2, value.getSecondValue());
        stmt.bindLong(3, value.getThirdValue());
        // The pair from getDatabase gives item_id from x and item_type from y, the order the reads
        // use to rebuild it.
        stmt.bindLong(4, value.getDatabase().x());
        stmt.bindLong(5, value.getDatabase().y());
      }
    };
    this.__preparedStmtOfDeleteFeed = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Feed WHERE id = (?) AND type = (?)";
        return _query;
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Feed";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final List<SaveSlot> rows) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If any row throws, setTransactionSuccessful is skipped, so endTransaction rolls back every
      // row of the list; an empty list commits nothing.
      __insertionAdapterOfSaveSlot.insert(rows);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final int id, final int type, final List<PackedIntPair> items) {
    // deleteFeed and insertAll open transactions of their own, which nest in this one. If the
    // third item's insert throws, the deleted rows come back as well.
    __db.beginTransaction();
    try {
      super.insert(id, type, items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteFeed(final int id, final int type) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFeed.acquire();
    int _argIndex = 1;
    // The id goes to the first placeholder and the type to the second, in the order the SQL names
    // them.
    _stmt.bindLong(_argIndex, id);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, type);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is handed back only after the transaction ends, ready for the next call.
      __preparedStmtOfDeleteFeed.release(_stmt);
    }
  }

  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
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
  public SaveSlot[] loadAll(final int type) {
    final String _sql = "SELECT * FROM Feed WHERE type = (?) ORDER BY id ASC, item_index ASC";
    // One bind argument, the type.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, type);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfItemIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "item_index");
      final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "item_id");
      final int _cursorIndexOfItemType = CursorUtil.getColumnIndexOrThrow(_cursor, "item_type");
      // The array is sized from the row count and filled in cursor order, so it comes sorted by
      // id, then item_index.
      final SaveSlot[] _result = new SaveSlot[_cursor.getCount()];
      int _index = 0;
      while (_cursor.moveToNext()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final PackedIntPair _tmpItem;
        // Builds the pair as (item_id, item_type), the same order the insert binds it.
        _tmpItem = new PackedIntPair(_cursor.getInt(_cursorIndexOfItemId), _cursor.getInt(_cursorIndexOfItemType));
        final int _tmpItemIndex;
        _tmpItemIndex = _cursor.getInt(_cursorIndexOfItemIndex);
        _result[_index] = new SaveSlot(_tmpId, _tmpType, _tmpItem, _tmpItemIndex);
        _index ++;
      }
      return _result;
    } finally {
      // This runs even when getColumnIndexOrThrow throws for a missing column.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<PackedIntPair> findRecords(final int id, final int type) {
    final String _sql = "SELECT item_id, item_type FROM Feed WHERE id = (?) AND type = (?) ORDER BY item_index ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    _argIndex = 2;
    _statement.bindLong(_argIndex, type);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "item_id");
      final int _cursorIndexOfItemType = CursorUtil.getColumnIndexOrThrow(_cursor, "item_type");
      // A feed with no rows gives an empty list, not null.
      final List<PackedIntPair> _result = new ArrayList<PackedIntPair>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PackedIntPair _item;
        _item = new PackedIntPair(_cursor.getInt(_cursorIndexOfItemId), _cursor.getInt(_cursorIndexOfItemType));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void updateSlots(final List<Integer> ids, final int type) {
    __db.assertNotSuspendingTransaction();
    // The SQL is built here because the number of placeholders follows the number of ids. For ids
    // [4, 7] it reads "DELETE FROM Feed WHERE id IN (?,?) AND type = (?)".
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM Feed WHERE id IN (");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND type = (");
    _stringBuilder.append("?");
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Integer _item : ids) {
      // A null id is bound as SQL NULL, which matches no row in an IN test.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // The type goes after all ids, at position 3 when there are two.
    _argIndex = 1 + _inputSize;
    _stmt.bindLong(_argIndex, type);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}

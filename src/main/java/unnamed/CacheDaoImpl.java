/*
 * The generated body of CacheDao. Each method binds its arguments in the order the ? marks appear,
 * runs the SQL on the shared RoomDatabase, and maps cursor columns back into ShortcutEntity,
 * ShortcutRecord, ShortcutLabel or bare ids. Every write runs inside a transaction that commits
 * only if setTransactionSuccessful is reached, so a thrown exception rolls the write back. Fixed
 * SQL is prepared once per DAO and reused through acquire and release, while both deleteByIds
 * methods build their SQL per call because the number of marks depends on the input. Binding and
 * reading entities depend on the Shortcut column order, which every adapter and query repeats.
 */
package unnamed;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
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

/**
 * Room-generated implementation of {@link CacheDao}.
 */
public final class CacheDaoImpl extends CacheDao {
  /**
   * All statements compile against this database, and all transactions open on it.
   */
  private final RoomDatabase __db;

  /**
   * INSERT OR REPLACE binding, used by insert.
   */
  private final EntityInsertionAdapter<ShortcutEntity> __insertionAdapterOfShortcutEntity;

  /**
   * INSERT OR ABORT binding, used by insertOrAbort and by insertAll for each list element.
   */
  private final EntityInsertionAdapter<ShortcutEntity> __insertionAdapterOfShortcutEntity_1;

  /**
   * UPDATE OR ABORT keyed by id, used by update.
   */
  private final EntityDeletionOrUpdateAdapter<ShortcutEntity> __updateAdapterOfShortcutEntity;

  /**
   * Reusable statement for updateUsage. Its two marks are usage, then id.
   */
  private final SharedSQLiteStatement __updateAdapterOfShortcutEntity_1;

  /**
   * Reusable statement for updateNormalizedLabel. Its marks are the label, then id.
   */
  private final SharedSQLiteStatement __updateAdapterOfShortcutEntity_2;

  /**
   * Reusable statement behind deleteAll. It takes no arguments.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Reusable statement behind deleteById. Its one mark is the id.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  /**
   * Builds the adapters only. Each adapter's SQL comes from createQuery the first time its
   * statement is needed, not here.
   */
  public CacheDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    // Each adapter is an anonymous subclass that supplies SQL through createQuery and fills the
    // marks through bind, and Room binds and executes the statement it holds.
    this.__insertionAdapterOfShortcutEntity = new EntityInsertionAdapter<ShortcutEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `Shortcut` (`id`,`package_name`,`class_name`,`user`,`shortcut_id`,`launch_intents`,`categories`,`label`,`original_label`,`normalized_label`,`flags`,`icon`,`icon_color`,`original_icon`,`original_icon_color`,`time_stamp`,`type`,`fallback_app_id`,`app_id`,`usage`,`icon_res`,`long_label`,`rank`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final ShortcutEntity entity) {
        // Positions 1 to 23 follow the column list above: getKind fills id, getTitle package_name,
        // getSubtitle class_name and getExpiryTime user. Reordering either side shifts every later
        // value into the wrong column.
        statement.bindLong(1, entity.getKind());
        // bindString does not accept null, so each nullable text field binds NULL explicitly
        // instead.
        if (entity.getTitle() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getTitle());
        }
        if (entity.getSubtitle() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getSubtitle());
        }
        statement.bindLong(4, entity.getExpiryTime());
        // shortcut_id at 5 comes from getToken and is the key the shortcut-id lookups search on.
        if (entity.getToken() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getToken());
        }
        // launch_intents and categories at 6 and 7 come from getSummary and getDetail.
        if (entity.getSummary() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getSummary());
        }
        if (entity.getDetail() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getDetail());
        }
        // label, original_label and normalized_label at 8 to 10 come from getText, getHint and
        // getFooter.
        if (entity.getText() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getText());
        }
        if (entity.getHint() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getHint());
        }
        if (entity.getFooter() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getFooter());
        }
        // The flags column comes from getLevel. getFlags goes to icon_color at position 13.
        statement.bindLong(11, entity.getLevel());
        // icon at 12 and original_icon at 14 are bound as blobs, not text.
        if (entity.getPayload() == null) {
          statement.bindNull(12);
        } else {
          statement.bindBlob(12, entity.getPayload());
        }
        statement.bindLong(13, entity.getFlags());
        if (entity.getSignature() == null) {
          statement.bindNull(14);
        } else {
          statement.bindBlob(14, entity.getSignature());
        }
        statement.bindLong(15, entity.getCount());
        // time_stamp at 16 comes from getCreatedAt. Positions 17 to 20 fill type, fallback_app_id,
        // app_id and usage from getCapacity, getIndex, getOrder and getPosition.
        statement.bindLong(16, entity.getCreatedAt());
        statement.bindLong(17, entity.getCapacity());
        statement.bindLong(18, entity.getIndex());
        statement.bindLong(19, entity.getOrder());
        statement.bindLong(20, entity.getPosition());
        // icon_res and long_label at 21 and 22 come from getIcon and getUrl.
        if (entity.getIcon() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getIcon());
        }
        if (entity.getUrl() == null) {
          statement.bindNull(22);
        } else {
          statement.bindString(22, entity.getUrl());
        }
        // rank, the last column, comes from getGravity, and the rank DESC orderings sort on it.
        statement.bindLong(23, entity.getGravity());
      }
    };
    // Same column list and bindings as the REPLACE adapter. Only the conflict clause differs.
    this.__insertionAdapterOfShortcutEntity_1 = new EntityInsertionAdapter<ShortcutEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a unique-key clash fail this statement, and the surrounding transaction
        // in insertOrAbort or insertAll then rolls back.
        return "INSERT OR ABORT INTO `Shortcut` (`id`,`package_name`,`class_name`,`user`,`shortcut_id`,`launch_intents`,`categories`,`label`,`original_label`,`normalized_label`,`flags`,`icon`,`icon_color`,`original_icon`,`original_icon_color`,`time_stamp`,`type`,`fallback_app_id`,`app_id`,`usage`,`icon_res`,`long_label`,`rank`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // For a list, the adapter acquires its statement once and rebinds and executes it for each
      // element in turn.
      @Override
      public void bind(final SupportSQLiteStatement statement,
          final ShortcutEntity entity) {
        statement.bindLong(1, entity.getKind());
        if (entity.getTitle() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getTitle());
        }
        if (entity.getSubtitle() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getSubtitle());
        }
        statement.bindLong(4, entity.getExpiryTime());
        if (entity.getToken() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getToken());
        }
        if (entity.getSummary() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getSummary());
        }
        if (entity.getDetail() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getDetail());
        }
        if (entity.getText() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getText());
        }
        if (entity.getHint() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getHint());
        }
        if (entity.getFooter() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getFooter());
        }
        statement.bindLong(11, entity.getLevel());
        if (entity.getPayload() == null) {
          statement.bindNull(12);
        } else {
          statement.bindBlob(12, entity.getPayload());
        }
        statement.bindLong(13, entity.getFlags());
        if (entity.getSignature() == null) {
          statement.bindNull(14);
        } else {
          statement.bindBlob(14, entity.getSignature());
        }
        statement.bindLong(15, entity.getCount());
        statement.bindLong(16, entity.getCreatedAt());
        statement.bindLong(17, entity.getCapacity());
        statement.bindLong(18, entity.getIndex());
        statement.bindLong(19, entity.getOrder());
        statement.bindLong(20, entity.getPosition());
        if (entity.getIcon() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getIcon());
        }
        if (entity.getUrl() == null) {
          statement.bindNull(22);
        } else {
          statement.bindString(22, entity.getUrl());
        }
        statement.bindLong(23, entity.getGravity());
      }
    };
    // Binds the same 23 SET values as the inserts, then repeats the id at 24 for the WHERE clause.
    this.__updateAdapterOfShortcutEntity = new EntityDeletionOrUpdateAdapter<ShortcutEntity>(__db) {
      @Override
      public String createQuery() {
        // SET id = ? writes back the value the row is matched on, so an update through this
        // statement leaves the id as it was.
        return "UPDATE OR ABORT `Shortcut` SET `id` = ?,`package_name` = ?,`class_name` = ?,`user` = ?,`shortcut_id` = ?,`launch_intents` = ?,`categories` = ?,`label` = ?,`original_label` = ?,`normalized_label` = ?,`flags` = ?,`icon` = ?,`icon_color` = ?,`original_icon` = ?,`original_icon_color` = ?,`time_stamp` = ?,`type` = ?,`fallback_app_id` = ?,`app_id` = ?,`usage` = ?,`icon_res` = ?,`long_label` = ?,`rank` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final ShortcutEntity entity) {
        // Positions 1 to 23 are bound as in both insert adapters, so a new table column needs a
        // matching bind in all three.
        statement.bindLong(1, entity.getKind());
        if (entity.getTitle() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getTitle());
        }
        if (entity.getSubtitle() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getSubtitle());
        }
        statement.bindLong(4, entity.getExpiryTime());
        if (entity.getToken() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getToken());
        }
        if (entity.getSummary() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getSummary());
        }
        if (entity.getDetail() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getDetail());
        }
        if (entity.getText() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getText());
        }
        if (entity.getHint() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getHint());
        }
        if (entity.getFooter() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getFooter());
        }
        statement.bindLong(11, entity.getLevel());
        if (entity.getPayload() == null) {
          statement.bindNull(12);
        } else {
          statement.bindBlob(12, entity.getPayload());
        }
        statement.bindLong(13, entity.getFlags());
        if (entity.getSignature() == null) {
          statement.bindNull(14);
        } else {
          statement.bindBlob(14, entity.getSignature());
        }
        statement.bindLong(15, entity.getCount());
        statement.bindLong(16, entity.getCreatedAt());
        statement.bindLong(17, entity.getCapacity());
        statement.bindLong(18, entity.getIndex());
        statement.bindLong(19, entity.getOrder());
        statement.bindLong(20, entity.getPosition());
        if (entity.getIcon() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getIcon());
        }
        if (entity.getUrl() == null) {
          statement.bindNull(22);
        } else {
          statement.bindString(22, entity.getUrl());
        }
        statement.bindLong(23, entity.getGravity());
        // Position 24 is the WHERE id, and it must be the same getKind value bound at position 1.
        statement.bindLong(24, entity.getKind());
      }
    };
    // The shared statements carry no entity binding, and their callers bind each argument before
    // running them.
    this.__updateAdapterOfShortcutEntity_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Shortcut SET usage = (?) WHERE id = (?)";
        return _query;
      }
    };
    this.__updateAdapterOfShortcutEntity_2 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Shortcut SET normalized_label = ? WHERE id = ?";
        return _query;
      }
    };
    // DELETE with no WHERE clause clears every row.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Shortcut";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Shortcut WHERE id = ?";
        return _query;
      }
    };
  }

  /**
   * Runs in its own transaction, which nests into any the caller already holds, and commits only
   * if setTransactionSuccessful runs before endTransaction.
   */
  @Override
  public void insert(final ShortcutEntity shortcut) {
    // Room's check that this blocking call is not made from a coroutine context inherited from a
    // suspending transaction, and it throws if it is.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A thrown SQLException skips the next line, so endTransaction rolls the insert back.
      __insertionAdapterOfShortcutEntity.insert(shortcut);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The ABORT counterpart of insert, so a clash with an existing row throws instead of replacing
   * it.
   */
  @Override
  public void insertOrAbort(final ShortcutEntity shortcut) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A clash throws here, and nothing from this call stays written.
      __insertionAdapterOfShortcutEntity_1.insert(shortcut);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final ShortcutEntity shortcut) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed, but the count is dropped, so an entity whose id
      // matches no row is a silent no-op.
      __updateAdapterOfShortcutEntity.handle(shortcut);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateUsage(final int shortcutId, final int usage) {
    __db.assertNotSuspendingTransaction();
    // acquire hands back the DAO's prepared statement when no other call holds it, and compiles a
    // new one otherwise.
    final SupportSQLiteStatement _stmt = __updateAdapterOfShortcutEntity_1.acquire();
    int _argIndex = 1;
    // The SQL's marks run usage then id, the reverse of this method's parameters. For example,
    // updateUsage(7, 42) runs UPDATE Shortcut SET usage = 42 WHERE id = 7.
    _stmt.bindLong(_argIndex, usage);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, shortcutId);
    // The statement is bound before the transaction opens, and only executing it happens inside.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction, so the statement is returned whether the update committed
      // or threw.
      __updateAdapterOfShortcutEntity_1.release(_stmt);
    }
  }

  @Override
  public void updateNormalizedLabel(final int shortcutId, final String normalizedLabel) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __updateAdapterOfShortcutEntity_2.acquire();
    int _argIndex = 1;
    // A null label stores NULL in normalized_label.
    if (normalizedLabel == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, normalizedLabel);
    }
    _argIndex = 2;
    // The row id goes to the second mark, after the label.
    _stmt.bindLong(_argIndex, shortcutId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __updateAdapterOfShortcutEntity_2.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // No arguments to bind, but acquire and release still guard the shared statement.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void deleteById(final int id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    // An id with no row deletes nothing and does not throw.
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  /**
   * Adds every element in one transaction through the ABORT adapter.
   */
  @Override
  public void insertAll(final List<ShortcutEntity> shortcuts) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If the third of five rows clashes, the exception skips setTransactionSuccessful and the
      // first two are rolled back as well.
      __insertionAdapterOfShortcutEntity_1.insert(shortcuts);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Reads one whole entity by row id, or null.
   */
  @Override
  public ShortcutEntity getById(final int shortcutId) {
    final String _sql = "SELECT * FROM Shortcut WHERE id = (?)";
    final int _argCount = 1;
    // acquire takes a pooled RoomSQLiteQuery sized for one argument, and release in the finally
    // block returns it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, shortcutId);
    __db.assertNotSuspendingTransaction();
    // false takes the cursor as it is instead of copying it into memory, and null passes no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each index is looked up by column name and throws if the column is missing. The variable
      // names differ from the columns they read, as _cursorIndexOfKind reads package_name.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfKind = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "class_name");
      final int _cursorIndexOfExpiryTime = CursorUtil.getColumnIndexOrThrow(_cursor, "user");
      final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "shortcut_id");
      final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "launch_intents");
      final int _cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "categories");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
      final int _cursorIndexOfHint = CursorUtil.getColumnIndexOrThrow(_cursor, "original_label");
      final int _cursorIndexOfFooter = CursorUtil.getColumnIndexOrThrow(_cursor, "normalized_label");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _cursorIndexOfPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_color");
      final int _cursorIndexOfSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "original_icon");
      final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "original_icon_color");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "time_stamp");
      final int _cursorIndexOfCapacity = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "fallback_app_id");
      final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "app_id");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "usage");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_res");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "long_label");
      final int _cursorIndexOfGravity = CursorUtil.getColumnIndexOrThrow(_cursor, "rank");
      final ShortcutEntity _result;
      // Reads only the first row, and no row gives null.
      if (_cursor.moveToFirst()) {
        // Constructor arguments run in table column order, id first and rank last, the same order
        // the insert adapters bind.
        _result = new ShortcutEntity(_cursor.getInt(_cursorIndexOfId),
            _cursor.getString(_cursorIndexOfKind),
            _cursor.getString(_cursorIndexOfTitle),
            _cursor.getLong(_cursorIndexOfExpiryTime),
            _cursor.getString(_cursorIndexOfToken),
            _cursor.getString(_cursorIndexOfSummary),
            _cursor.getString(_cursorIndexOfCategories),
            _cursor.getString(_cursorIndexOfText),
            _cursor.getString(_cursorIndexOfHint),
            _cursor.getString(_cursorIndexOfFooter),
            _cursor.getInt(_cursorIndexOfLevel),
            _cursor.getBlob(_cursorIndexOfPayload),
            _cursor.getInt(_cursorIndexOfFlags),
            _cursor.getBlob(_cursorIndexOfSignature),
            _cursor.getInt(_cursorIndexOfCount), _cursor.getLong(_cursorIndexOfCreatedAt),
            _cursor.getInt(_cursorIndexOfCapacity), _cursor.getInt(_cursorIndexOfIndex),
            _cursor.getInt(_cursorIndexOfOrder), _cursor.getInt(_cursorIndexOfPosition),
            _cursor.getString(_cursorIndexOfIcon),
            _cursor.getString(_cursorIndexOfUrl),
            _cursor.getInt(_cursorIndexOfGravity));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Lists rows of every type for one package and user whose class_name equals activityName or is
   * NULL.
   */
  @Override
  public List<ShortcutEntity> getAllActivityShortcuts(final String packageName,
      final String activityName, final long user) {
    // ORDER BY (flags & 16) DESC puts rows with bit 16 first. For example, flags 18 with rank 1
    // comes before flags 2 with rank 9, and ties fall back to rank descending.
    final String _sql = "SELECT * FROM Shortcut WHERE package_name = (?) AND (class_name = (?) OR class_name IS NULL) AND user = (?) ORDER BY  (flags & 16) DESC,rank DESC";
    final int _argCount = 3;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // A null packageName matches nothing, since package_name = NULL is never true, and the result
    // is an empty list.
    if (packageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageName);
    }
    _argIndex = 2;
    // With a null activityName, the class_name = ? test never holds, so only rows whose class_name
    // IS NULL come back.
    if (activityName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, activityName);
    }
    _argIndex = 3;
    _statement.bindLong(_argIndex, user);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfKind = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "class_name");
      final int _cursorIndexOfExpiryTime = CursorUtil.getColumnIndexOrThrow(_cursor, "user");
      final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "shortcut_id");
      final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "launch_intents");
      final int _cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "categories");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
      final int _cursorIndexOfHint = CursorUtil.getColumnIndexOrThrow(_cursor, "original_label");
      final int _cursorIndexOfFooter = CursorUtil.getColumnIndexOrThrow(_cursor, "normalized_label");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _cursorIndexOfPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_color");
      final int _cursorIndexOfSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "original_icon");
      final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "original_icon_color");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "time_stamp");
      final int _cursorIndexOfCapacity = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "fallback_app_id");
      final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "app_id");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "usage");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_res");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "long_label");
      final int _cursorIndexOfGravity = CursorUtil.getColumnIndexOrThrow(_cursor, "rank");
      // Sized to the row count up front, so adding items never grows the list.
      final List<ShortcutEntity> _result = new ArrayList<ShortcutEntity>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext maps every row, including the first.
      while (_cursor.moveToNext()) {
        final ShortcutEntity _item;
        _item = new ShortcutEntity(_cursor.getInt(_cursorIndexOfId),
            _cursor.getString(_cursorIndexOfKind),
            _cursor.getString(_cursorIndexOfTitle),
            _cursor.getLong(_cursorIndexOfExpiryTime),
            _cursor.getString(_cursorIndexOfToken),
            _cursor.getString(_cursorIndexOfSummary),
            _cursor.getString(_cursorIndexOfCategories),
            _cursor.getString(_cursorIndexOfText),
            _cursor.getString(_cursorIndexOfHint),
            _cursor.getString(_cursorIndexOfFooter),
            _cursor.getInt(_cursorIndexOfLevel),
            _cursor.getBlob(_cursorIndexOfPayload),
            _cursor.getInt(_cursorIndexOfFlags),
            _cursor.getBlob(_cursorIndexOfSignature),
            _cursor.getInt(_cursorIndexOfCount), _cursor.getLong(_cursorIndexOfCreatedAt),
            _cursor.getInt(_cursorIndexOfCapacity), _cursor.getInt(_cursorIndexOfIndex),
            _cursor.getInt(_cursorIndexOfOrder), _cursor.getInt(_cursorIndexOfPosition),
            _cursor.getString(_cursorIndexOfIcon),
            _cursor.getString(_cursorIndexOfUrl),
            _cursor.getInt(_cursorIndexOfGravity));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ShortcutEntity getByShortcutId(final String shortcutPackage, final String shortcutId,
      final long user) {
    // type == 0 is SQLite equality, so rows of any other type never come back here.
    final String _sql = "SELECT * FROM Shortcut WHERE type == 0 AND package_name = (?) AND shortcut_id = (?) AND user = (?)";
    final int _argCount = 3;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    if (shortcutPackage == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, shortcutPackage);
    }
    _argIndex = 2;
    if (shortcutId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, shortcutId);
    }
    _argIndex = 3;
    _statement.bindLong(_argIndex, user);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfKind = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "class_name");
      final int _cursorIndexOfExpiryTime = CursorUtil.getColumnIndexOrThrow(_cursor, "user");
      final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "shortcut_id");
      final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "launch_intents");
      final int _cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "categories");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
      final int _cursorIndexOfHint = CursorUtil.getColumnIndexOrThrow(_cursor, "original_label");
      final int _cursorIndexOfFooter = CursorUtil.getColumnIndexOrThrow(_cursor, "normalized_label");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _cursorIndexOfPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_color");
      final int _cursorIndexOfSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "original_icon");
      final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "original_icon_color");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "time_stamp");
      final int _cursorIndexOfCapacity = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "fallback_app_id");
      final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "app_id");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "usage");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_res");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "long_label");
      final int _cursorIndexOfGravity = CursorUtil.getColumnIndexOrThrow(_cursor, "rank");
      final ShortcutEntity _result;
      // If several rows match, only the first is returned, and no match gives null.
      if (_cursor.moveToFirst()) {
        _result = new ShortcutEntity(_cursor.getInt(_cursorIndexOfId),
            _cursor.getString(_cursorIndexOfKind),
            _cursor.getString(_cursorIndexOfTitle),
            _cursor.getLong(_cursorIndexOfExpiryTime),
            _cursor.getString(_cursorIndexOfToken),
            _cursor.getString(_cursorIndexOfSummary),
            _cursor.getString(_cursorIndexOfCategories),
            _cursor.getString(_cursorIndexOfText),
            _cursor.getString(_cursorIndexOfHint),
            _cursor.getString(_cursorIndexOfFooter),
            _cursor.getInt(_cursorIndexOfLevel),
            _cursor.getBlob(_cursorIndexOfPayload),
            _cursor.getInt(_cursorIndexOfFlags),
            _cursor.getBlob(_cursorIndexOfSignature),
            _cursor.getInt(_cursorIndexOfCount), _cursor.getLong(_cursorIndexOfCreatedAt),
            _cursor.getInt(_cursorIndexOfCapacity), _cursor.getInt(_cursorIndexOfIndex),
            _cursor.getInt(_cursorIndexOfOrder), _cursor.getInt(_cursorIndexOfPosition),
            _cursor.getString(_cursorIndexOfIcon),
            _cursor.getString(_cursorIndexOfUrl),
            _cursor.getInt(_cursorIndexOfGravity));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Lists unpinned type 0 rows of every user but one, in the same order as the activity queries.
   */
  @Override
  public List<ShortcutEntity> getExcept(final long excludeUserId) {
    // SQLite binds & tighter than =, so flags & 2 = 0 keeps rows with bit 2 clear. Flags 18 is
    // dropped, while flags 16 is kept and sorts ahead of flags 0.
    final String _sql = "SELECT * FROM Shortcut WHERE type == 0 AND user != (?) AND  flags & 2 = 0 ORDER BY  (flags & 16) DESC,rank DESC";
    final int _argCount = 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, excludeUserId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfKind = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "class_name");
      final int _cursorIndexOfExpiryTime = CursorUtil.getColumnIndexOrThrow(_cursor, "user");
      final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "shortcut_id");
      final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "launch_intents");
      final int _cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "categories");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
      final int _cursorIndexOfHint = CursorUtil.getColumnIndexOrThrow(_cursor, "original_label");
      final int _cursorIndexOfFooter = CursorUtil.getColumnIndexOrThrow(_cursor, "normalized_label");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _cursorIndexOfPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_color");
      final int _cursorIndexOfSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "original_icon");
      final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "original_icon_color");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "time_stamp");
      final int _cursorIndexOfCapacity = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "fallback_app_id");
      final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "app_id");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "usage");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_res");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "long_label");
      final int _cursorIndexOfGravity = CursorUtil.getColumnIndexOrThrow(_cursor, "rank");
      final List<ShortcutEntity> _result = new ArrayList<ShortcutEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ShortcutEntity _item;
        _item = new ShortcutEntity(_cursor.getInt(_cursorIndexOfId),
            _cursor.getString(_cursorIndexOfKind),
            _cursor.getString(_cursorIndexOfTitle),
            _cursor.getLong(_cursorIndexOfExpiryTime),
            _cursor.getString(_cursorIndexOfToken),
            _cursor.getString(_cursorIndexOfSummary),
            _cursor.getString(_cursorIndexOfCategories),
            _cursor.getString(_cursorIndexOfText),
            _cursor.getString(_cursorIndexOfHint),
            _cursor.getString(_cursorIndexOfFooter),
            _cursor.getInt(_cursorIndexOfLevel),
            _cursor.getBlob(_cursorIndexOfPayload),
            _cursor.getInt(_cursorIndexOfFlags),
            _cursor.getBlob(_cursorIndexOfSignature),
            _cursor.getInt(_cursorIndexOfCount), _cursor.getLong(_cursorIndexOfCreatedAt),
            _cursor.getInt(_cursorIndexOfCapacity), _cursor.getInt(_cursorIndexOfIndex),
            _cursor.getInt(_cursorIndexOfOrder), _cursor.getInt(_cursorIndexOfPosition),
            _cursor.getString(_cursorIndexOfIcon),
            _cursor.getString(_cursorIndexOfUrl),
            _cursor.getInt(_cursorIndexOfGravity));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every row with flag bit 2 set, whatever its type or user.
   */
  @Override
  public List<ShortcutEntity> getPinnedShortcuts() {
    // flags & 2 alone is the condition and any nonzero result is true, so flags 2 or 18 match and
    // 16 does not.
    final String _sql = "SELECT * FROM Shortcut WHERE flags & 2 ORDER BY id ASC";
    final int _argCount = 0;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfKind = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "class_name");
      final int _cursorIndexOfExpiryTime = CursorUtil.getColumnIndexOrThrow(_cursor, "user");
      final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "shortcut_id");
      final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "launch_intents");
      final int _cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "categories");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
      final int _cursorIndexOfHint = CursorUtil.getColumnIndexOrThrow(_cursor, "original_label");
      final int _cursorIndexOfFooter = CursorUtil.getColumnIndexOrThrow(_cursor, "normalized_label");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _cursorIndexOfPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_color");
      final int _cursorIndexOfSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "original_icon");
      final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "original_icon_color");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "time_stamp");
      final int _cursorIndexOfCapacity = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "fallback_app_id");
      final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "app_id");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "usage");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_res");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "long_label");
      final int _cursorIndexOfGravity = CursorUtil.getColumnIndexOrThrow(_cursor, "rank");
      final List<ShortcutEntity> _result = new ArrayList<ShortcutEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ShortcutEntity _item;
        _item = new ShortcutEntity(_cursor.getInt(_cursorIndexOfId),
            _cursor.getString(_cursorIndexOfKind),
            _cursor.getString(_cursorIndexOfTitle),
            _cursor.getLong(_cursorIndexOfExpiryTime),
            _cursor.getString(_cursorIndexOfToken),
            _cursor.getString(_cursorIndexOfSummary),
            _cursor.getString(_cursorIndexOfCategories),
            _cursor.getString(_cursorIndexOfText),
            _cursor.getString(_cursorIndexOfHint),
            _cursor.getString(_cursorIndexOfFooter),
            _cursor.getInt(_cursorIndexOfLevel),
            _cursor.getBlob(_cursorIndexOfPayload),
            _cursor.getInt(_cursorIndexOfFlags),
            _cursor.getBlob(_cursorIndexOfSignature),
            _cursor.getInt(_cursorIndexOfCount), _cursor.getLong(_cursorIndexOfCreatedAt),
            _cursor.getInt(_cursorIndexOfCapacity), _cursor.getInt(_cursorIndexOfIndex),
            _cursor.getInt(_cursorIndexOfOrder), _cursor.getInt(_cursorIndexOfPosition),
            _cursor.getString(_cursorIndexOfIcon),
            _cursor.getString(_cursorIndexOfUrl),
            _cursor.getInt(_cursorIndexOfGravity));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns a lightweight id and label pair for every row in the table.
   */
  @Override
  public List<CacheDao.ShortcutLabel> getIdsAndLabels() {
    final String _sql = "SELECT id, label FROM Shortcut";
    final int _argCount = 0;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Only the two selected columns exist in this cursor, so other column names would throw
      // here.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
      final List<CacheDao.ShortcutLabel> _result = new ArrayList<CacheDao.ShortcutLabel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CacheDao.ShortcutLabel _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpLabel;
        _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
        // Each row becomes one ShortcutLabel in cursor order.
        _item = new CacheDao.ShortcutLabel(_tmpId, _tmpLabel);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The same row selection as getByShortcutId, but only the id is read.
   */
  @Override
  public Integer getIdByShortcutId(final String shortcutPackage, final String shortcutId,
      final long user) {
    final String _sql = "SELECT id FROM Shortcut WHERE type == 0 AND package_name = (?) AND shortcut_id = (?) AND user = (?)";
    final int _argCount = 3;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    if (shortcutPackage == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, shortcutPackage);
    }
    _argIndex = 2;
    if (shortcutId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, shortcutId);
    }
    _argIndex = 3;
    _statement.bindLong(_argIndex, user);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Integer _result;
      if (_cursor.moveToFirst()) {
        final Integer _tmp;
        // Column 0 is the only column, and a NULL id maps to null instead of being read with
        // getInt.
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(0);
        }
        _result = _tmp;
      } else {
        // A missing row also gives null.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Integer getIdByPackageAndTimeStamp(final String shortcutPackage, final long timeStamp) {
    // No LIMIT and no ORDER BY, so when several rows share package and time stamp, the id returned
    // is whichever the cursor yields first.
    final String _sql = "SELECT id FROM Shortcut WHERE package_name = (?) AND time_stamp = (?)";
    final int _argCount = 2;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    if (shortcutPackage == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, shortcutPackage);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, timeStamp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Integer _result;
      if (_cursor.moveToFirst()) {
        final Integer _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(0);
        }
        _result = _tmp;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Deletes the rows whose ids are in the list, all in one statement.
   */
  @Override
  public void deleteByIds(final List<Integer> shortcutIds) {
    __db.assertNotSuspendingTransaction();
    // The IN list needs one mark per id, so the SQL is built per call. Three ids give DELETE FROM
    // Shortcut WHERE id IN (?,?,?), and an empty list gives IN (), which SQLite accepts and which
    // deletes nothing.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM Shortcut WHERE id IN (");
    final int _inputSize = shortcutIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Compiled fresh on each call rather than drawn from a shared statement, since its text
    // changes with the input size.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Integer _item : shortcutIds) {
      // A null element binds NULL, which matches no id.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      // Marks are numbered from 1 in list order.
      _argIndex++;
    }
    __db.beginTransaction();
    try {
      // Ids that match no row are skipped, and the rest are removed together.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the ids of both types for one package and user, in cursor order.
   */
  @Override
  public int[] getIdsByPackageAndUser(final String packageName, final long user) {
    final String _sql = "SELECT id FROM Shortcut WHERE package_name = (?) AND user = (?)";
    final int _argCount = 2;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    if (packageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageName);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, user);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Sized from getCount, so each id fills the next slot and none stay unused.
      final int[] _result = new int[_cursor.getCount()];
      int _index = 0;
      while (_cursor.moveToNext()) {
        final int _item;
        _item = _cursor.getInt(0);
        _result[_index] = _item;
        _index++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Integer getIdByTimeStamp(final long timeStamp) {
    // LIMIT 1 lets SQLite stop at the first match, and the time stamp alone picks the row, across
    // packages and users.
    final String _sql = "SELECT id FROM Shortcut WHERE time_stamp = (?) LIMIT 1";
    final int _argCount = 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, timeStamp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Integer _result;
      if (_cursor.moveToFirst()) {
        final Integer _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(0);
        }
        _result = _tmp;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The primitive-array twin of the List overload.
   */
  @Override
  public void deleteByIds(final int[] shortcutIds) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM Shortcut WHERE id IN (");
    // Same dynamic IN list as above, but primitives cannot be null, so every mark gets bindLong.
    final int _inputSize = shortcutIds.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (int _item : shortcutIds) {
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<ShortcutRecord> getShortcutRecords(final String packageName, final long user) {
    // Reads only six columns, and only the type 0 rows of this package and user.
    final String _sql = "SELECT id, shortcut_id, time_stamp, package_name, user, flags FROM Shortcut WHERE (package_name = (?) AND user = (?) AND type = 0)";
    final int _argCount = 2;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    if (packageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageName);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, user);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfShortcutId = CursorUtil.getColumnIndexOrThrow(_cursor, "shortcut_id");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "time_stamp");
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
      final int _cursorIndexOfUser = CursorUtil.getColumnIndexOrThrow(_cursor, "user");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final List<ShortcutRecord> _result = new ArrayList<ShortcutRecord>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ShortcutRecord _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpShortcutId;
        _tmpShortcutId = _cursor.getString(_cursorIndexOfShortcutId);
        final long _tmpTimeStamp;
        _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        final long _tmpUser;
        _tmpUser = _cursor.getLong(_cursorIndexOfUser);
        final int _tmpFlags;
        _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
        // ShortcutRecord takes id, shortcut_id, time_stamp, package_name, user, flags, the same
        // order as the SELECT.
        _item = new ShortcutRecord(_tmpId, _tmpShortcutId, _tmpTimeStamp, _tmpPackageName, _tmpUser, _tmpFlags);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ShortcutRecord> getAllKeys() {
    // Every type 0 row across packages and users, with the same six columns.
    final String _sql = "SELECT id, shortcut_id, time_stamp, package_name, user, flags FROM Shortcut WHERE type = 0";
    final int _argCount = 0;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfShortcutId = CursorUtil.getColumnIndexOrThrow(_cursor, "shortcut_id");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "time_stamp");
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
      final int _cursorIndexOfUser = CursorUtil.getColumnIndexOrThrow(_cursor, "user");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final List<ShortcutRecord> _result = new ArrayList<ShortcutRecord>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ShortcutRecord _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpShortcutId;
        _tmpShortcutId = _cursor.getString(_cursorIndexOfShortcutId);
        final long _tmpTimeStamp;
        _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        final long _tmpUser;
        _tmpUser = _cursor.getLong(_cursorIndexOfUser);
        final int _tmpFlags;
        _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
        _item = new ShortcutRecord(_tmpId, _tmpShortcutId, _tmpTimeStamp, _tmpPackageName, _tmpUser, _tmpFlags);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Integer> getIdsByType(final int type) {
    // Returns ids in cursor order, and a type no row has gives an empty list.
    final String _sql = "SELECT id FROM Shortcut WHERE type = (?)";
    final int _argCount = 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, type);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Integer _item;
        // A NULL id is kept as a null entry instead of being read as a number.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getInt(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ShortcutEntity> getActivityShortcuts(final String shortcutPackage,
      final String className, final long user) {
    // Same filter and order as getAllActivityShortcuts, restricted to type 1.
    final String _sql = "SELECT * FROM Shortcut WHERE type == 1 AND package_name = (?) AND (class_name = (?) OR class_name IS NULL) AND user = (?) ORDER BY  (flags & 16) DESC,rank DESC";
    final int _argCount = 3;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    if (shortcutPackage == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, shortcutPackage);
    }
    _argIndex = 2;
    if (className == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, className);
    }
    _argIndex = 3;
    _statement.bindLong(_argIndex, user);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfKind = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "class_name");
      final int _cursorIndexOfExpiryTime = CursorUtil.getColumnIndexOrThrow(_cursor, "user");
      final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "shortcut_id");
      final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "launch_intents");
      final int _cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "categories");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
      final int _cursorIndexOfHint = CursorUtil.getColumnIndexOrThrow(_cursor, "original_label");
      final int _cursorIndexOfFooter = CursorUtil.getColumnIndexOrThrow(_cursor, "normalized_label");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _cursorIndexOfPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_color");
      final int _cursorIndexOfSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "original_icon");
      final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "original_icon_color");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "time_stamp");
      final int _cursorIndexOfCapacity = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "fallback_app_id");
      final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "app_id");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "usage");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_res");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "long_label");
      final int _cursorIndexOfGravity = CursorUtil.getColumnIndexOrThrow(_cursor, "rank");
      final List<ShortcutEntity> _result = new ArrayList<ShortcutEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ShortcutEntity _item;
        _item = new ShortcutEntity(_cursor.getInt(_cursorIndexOfId),
            _cursor.getString(_cursorIndexOfKind),
            _cursor.getString(_cursorIndexOfTitle),
            _cursor.getLong(_cursorIndexOfExpiryTime),
            _cursor.getString(_cursorIndexOfToken),
            _cursor.getString(_cursorIndexOfSummary),
            _cursor.getString(_cursorIndexOfCategories),
            _cursor.getString(_cursorIndexOfText),
            _cursor.getString(_cursorIndexOfHint),
            _cursor.getString(_cursorIndexOfFooter),
            _cursor.getInt(_cursorIndexOfLevel),
            _cursor.getBlob(_cursorIndexOfPayload),
            _cursor.getInt(_cursorIndexOfFlags),
            _cursor.getBlob(_cursorIndexOfSignature),
            _cursor.getInt(_cursorIndexOfCount), _cursor.getLong(_cursorIndexOfCreatedAt),
            _cursor.getInt(_cursorIndexOfCapacity), _cursor.getInt(_cursorIndexOfIndex),
            _cursor.getInt(_cursorIndexOfOrder), _cursor.getInt(_cursorIndexOfPosition),
            _cursor.getString(_cursorIndexOfIcon),
            _cursor.getString(_cursorIndexOfUrl),
            _cursor.getInt(_cursorIndexOfGravity));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ShortcutEntity> getRankedShortcuts() {
    // Type 0 rows with bit 2 clear for every user, bit-16 rows first, then rank descending.
    // getExcept is the same query with one user left out.
    final String _sql = "SELECT * FROM Shortcut WHERE type == 0 AND  flags & 2 = 0 ORDER BY  (flags & 16) DESC,rank DESC";
    final int _argCount = 0;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfKind = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "class_name");
      final int _cursorIndexOfExpiryTime = CursorUtil.getColumnIndexOrThrow(_cursor, "user");
      final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "shortcut_id");
      final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "launch_intents");
      final int _cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "categories");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
      final int _cursorIndexOfHint = CursorUtil.getColumnIndexOrThrow(_cursor, "original_label");
      final int _cursorIndexOfFooter = CursorUtil.getColumnIndexOrThrow(_cursor, "normalized_label");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _cursorIndexOfPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_color");
      final int _cursorIndexOfSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "original_icon");
      final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "original_icon_color");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "time_stamp");
      final int _cursorIndexOfCapacity = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "fallback_app_id");
      final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "app_id");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "usage");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_res");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "long_label");
      final int _cursorIndexOfGravity = CursorUtil.getColumnIndexOrThrow(_cursor, "rank");
      final List<ShortcutEntity> _result = new ArrayList<ShortcutEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ShortcutEntity _item;
        _item = new ShortcutEntity(_cursor.getInt(_cursorIndexOfId),
            _cursor.getString(_cursorIndexOfKind),
            _cursor.getString(_cursorIndexOfTitle),
            _cursor.getLong(_cursorIndexOfExpiryTime),
            _cursor.getString(_cursorIndexOfToken),
            _cursor.getString(_cursorIndexOfSummary),
            _cursor.getString(_cursorIndexOfCategories),
            _cursor.getString(_cursorIndexOfText),
            _cursor.getString(_cursorIndexOfHint),
            _cursor.getString(_cursorIndexOfFooter),
            _cursor.getInt(_cursorIndexOfLevel),
            _cursor.getBlob(_cursorIndexOfPayload),
            _cursor.getInt(_cursorIndexOfFlags),
            _cursor.getBlob(_cursorIndexOfSignature),
            _cursor.getInt(_cursorIndexOfCount), _cursor.getLong(_cursorIndexOfCreatedAt),
            _cursor.getInt(_cursorIndexOfCapacity), _cursor.getInt(_cursorIndexOfIndex),
            _cursor.getInt(_cursorIndexOfOrder), _cursor.getInt(_cursorIndexOfPosition),
            _cursor.getString(_cursorIndexOfIcon),
            _cursor.getString(_cursorIndexOfUrl),
            _cursor.getInt(_cursorIndexOfGravity));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Replaces the Kotlin body with one transaction around RankUpdateHelper.updateRanks. Each
   * updateUsage inside opens a nested transaction that commits only with this outer one.
   */
  @Override
  public void updateRankings(final List<AppRanking.RankedApp> apps) {
    __db.beginTransaction();
    try {
      // Passes this DAO, so each updateUsage runs on the generated shared statement.
      CacheDao.RankUpdateHelper.updateRanks(this, apps);
      __db.setTransactionSuccessful();
    } finally {
      // If any update throws, setTransactionSuccessful is skipped and every usage change made in
      // this call is rolled back.
      __db.endTransaction();
    }
  }
}

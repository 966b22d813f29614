/*
 * Maps rows of the App table to and from AppEntity objects and the lighter InstalledApp and
 * AppDetails views, running every statement against the one RoomDatabase handed to the
 * constructor. The constructor builds the insert, update and delete adapters and two shared
 * statements once, and the write methods then call them. Each write wraps its work in
 * beginTransaction, setTransactionSuccessful and endTransaction, so a failure part way through a
 * batch rolls the whole batch back. Read methods acquire a pooled query, bind their arguments and
 * read cursor columns by name, then close the cursor and release the query in a finally block.
 * Lookups that find no row return null, an empty array or an empty list rather than throwing.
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
 * Concrete AppDao whose members override the abstract queries and writes. All state is final and
 * set in the constructor, so one instance serves repeated calls on the same database, and each
 * call opens and closes its own cursor or transaction.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDaoImpl extends AppDao {
  // Database that every statement and transaction in the class runs against. The adapters and
  // shared statements below are built on the same instance, so their writes take part in the
  // transactions begun here.
  private final RoomDatabase __db;

  // Batch insert adapter using INSERT OR REPLACE, used by insertAll. A row whose key collides with
  // an existing one replaces it instead of failing.
  private final EntityInsertionAdapter<AppEntity> __insertionAdapterOfAppEntity;

  // Single-row insert adapter using INSERT OR ABORT, used by insert. A key conflict raises a
  // constraint error, which skips setTransactionSuccessful so the surrounding transaction rolls
  // back.
  private final EntityInsertionAdapter<AppEntity> __insertionAdapterOfAppEntity_1;

  // Delete adapter that matches on id alone, used by both delete overloads; the other fields of
  // the passed entity play no part.
  private final EntityDeletionOrUpdateAdapter<AppEntity> __deletionAdapterOfAppEntity;

  // Full-row update adapter keyed by id, used by update and by both updateAll overloads.
  private final EntityDeletionOrUpdateAdapter<AppEntity> __updateAdapterOfAppEntity;

  // Reusable compiled statement for updateUsage. Acquire and release must be paired so the next
  // call can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfUpdateUsage;

  // Reusable compiled statement for deleteAll, which clears the table with no WHERE clause.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Builds every adapter and shared statement up front against the given database; none of them
  // runs SQL until a DAO method calls it.
  public AppDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAppEntity = new EntityInsertionAdapter<AppEntity>(__db) {
      @Override
      public String createQuery() {
        // Seventeen columns and seventeen placeholders, bound in the same order by bind below.
        // nullif(?, 0) turns a bound id of 0 into NULL, so an entity with id 0 is not written with
        // the literal key 0; for example id 0 binds as NULL while id 42 is stored as 42.
        return "INSERT OR REPLACE INTO `App` (`icon`,`label`,`normalized_label`,`id`,`package_name`,`class_name`,`user`,`flags`,`icon_color`,`version_code`,`install_date`,`added_to_db_date`,`last_updated_date`,`usage`,`rank`,`store_cat`,`categories`) VALUES (?,?,?,nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppEntity value) {
        // Nullable columns (icon, label, normalized label, package and class name) need an
        // explicit bindNull when the field is null, because the string and blob binders take a
        // value. The primitives below are bound directly.
        if (value.icon == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindBlob(1, value.icon);
        }
        if (value.label == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.label);
        }
        if (value.normalizedLabel == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.normalizedLabel);
        }
        // Bound as a long into the nullif placeholder, so a 0 here reaches the table as NULL.
        stmt.bindLong(4, value.getId());
        if (value.getPackageName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPackageName());
        }
        if (value.getClassName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getClassName());
        }
        // Placeholders 7 through 17 take primitive getters bound as longs in column-list order.
        // Reordering either this list or the column list in createQuery shifts every later value
        // into the wrong column.
        stmt.bindLong(7, value.getUser());
        stmt.bindLong(8, value.getFlags());
        stmt.bindLong(9, value.getIconColor());
        stmt.bindLong(10, value.getVersionCode());
        stmt.bindLong(11, value.getInstallDate());
        stmt.bindLong(12, value.getAddedToDbDate());
        stmt.bindLong(13, value.getLastUpdatedDate());
        stmt.bindLong(14, value.getUsage());
        stmt.bindLong(15, value.getRank());
        stmt.bindLong(16, value.getStoreCat());
        stmt.bindLong(17, value.getCategories());
      }
    };
    // Second insert adapter over the same table, kept apart from the first so that insert and
    // insertAll can apply different conflict rules.
    this.__insertionAdapterOfAppEntity_1 = new EntityInsertionAdapter<AppEntity>(__db) {
      @Override
      public String createQuery() {
        // Same column list and nullif rule as the replace adapter; only the conflict clause
        // differs, so a duplicate key makes insert throw instead of overwriting.
        return "INSERT OR ABORT INTO `App` (`icon`,`label`,`normalized_label`,`id`,`package_name`,`class_name`,`user`,`flags`,`icon_color`,`version_code`,`install_date`,`added_to_db_date`,`last_updated_date`,`usage`,`rank`,`store_cat`,`categories`) VALUES (?,?,?,nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppEntity value) {
        // Binding mirrors the replace adapter placeholder for placeholder. A change to either
        // column list needs the matching change in both bind bodies.
        if (value.icon == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindBlob(1, value.icon);
        }
        if (value.label == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.label);
        }
        if (value.normalizedLabel == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.normalizedLabel);
        }
        stmt.bindLong(4, value.getId());
        if (value.getPackageName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPackageName());
        }
        if (value.getClassName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getClassName());
        }
        stmt.bindLong(7, value.getUser());
        stmt.bindLong(8, value.getFlags());
        stmt.bindLong(9, value.getIconColor());
        stmt.bindLong(10, value.getVersionCode());
        stmt.bindLong(11, value.getInstallDate());
        stmt.bindLong(12, value.getAddedToDbDate());
        stmt.bindLong(13, value.getLastUpdatedDate());
        stmt.bindLong(14, value.getUsage());
        stmt.bindLong(15, value.getRank());
        stmt.bindLong(16, value.getStoreCat());
        stmt.bindLong(17, value.getCategories());
      }
    };
    // Adapter whose statement removes one row per entity passed in.
    this.__deletionAdapterOfAppEntity = new EntityDeletionOrUpdateAdapter<AppEntity>(__db) {
      @Override
      public String createQuery() {
        // Only the id is matched, so deleting an entity whose id is not in the table removes
        // nothing and does not fail.
        return "DELETE FROM `App` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppEntity value) {
        // The single placeholder takes the entity's id.
        stmt.bindLong(1, value.getId());
      }
    };
    // Adapter that rewrites every column of the row matching the entity's id.
    this.__updateAdapterOfAppEntity = new EntityDeletionOrUpdateAdapter<AppEntity>(__db) {
      @Override
      public String createQuery() {
        // Eighteen placeholders: seventeen for the SET list and one for the WHERE id. OR ABORT
        // makes a constraint conflict raise an error rather than skip the row, and a row whose id
        // is missing matches nothing and is left as is.
        return "UPDATE OR ABORT `App` SET `icon` = ?,`label` = ?,`normalized_label` = ?,`id` = ?,`package_name` = ?,`class_name` = ?,`user` = ?,`flags` = ?,`icon_color` = ?,`version_code` = ?,`install_date` = ?,`added_to_db_date` = ?,`last_updated_date` = ?,`usage` = ?,`rank` = ?,`store_cat` = ?,`categories` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppEntity value) {
        // Placeholders 1 to 17 follow the SET list in the same order as the insert adapters. The
        // id is both set at 4 and matched at 18 with the same value, so the row keeps its key.
        if (value.icon == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindBlob(1, value.icon);
        }
        if (value.label == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.label);
        }
        if (value.normalizedLabel == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.normalizedLabel);
        }
        // The id is written back to itself. Unlike the insert adapters there is no nullif here, so
        // 0 is bound as 0.
        stmt.bindLong(4, value.getId());
        if (value.getPackageName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPackageName());
        }
        if (value.getClassName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getClassName());
        }
        stmt.bindLong(7, value.getUser());
        stmt.bindLong(8, value.getFlags());
        stmt.bindLong(9, value.getIconColor());
        stmt.bindLong(10, value.getVersionCode());
        stmt.bindLong(11, value.getInstallDate());
        stmt.bindLong(12, value.getAddedToDbDate());
        stmt.bindLong(13, value.getLastUpdatedDate());
        stmt.bindLong(14, value.getUsage());
        stmt.bindLong(15, value.getRank());
        stmt.bindLong(16, value.getStoreCat());
        stmt.bindLong(17, value.getCategories());
        // The final placeholder feeds the WHERE clause. For an entity with id 9, placeholders 4
        // and 18 both receive 9, so the update targets row 9 and leaves its key at 9.
        stmt.bindLong(18, value.getId());
      }
    };
    // Compiled once and shared across calls through acquire and release.
    this.__preparedStmtOfUpdateUsage = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The first placeholder is the new usage value and the second is the row id; updateUsage
        // binds them in that order.
        final String _query = "UPDATE App SET usage = (?) WHERE id = (?)";
        return _query;
      }
    };
    // Same sharing scheme as the usage statement, for the table-wide delete.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause and no arguments, so the one compiled statement can run unchanged on
        // every call.
        final String _query = "DELETE FROM App";
        return _query;
      }
    };
  }

  // Updates each entity in the list by id inside one transaction. If any update throws,
  // setTransactionSuccessful is skipped and endTransaction rolls back the earlier ones too.
  @Override
  public void updateAll(final List<AppEntity> list) {
    // Room check that stops this blocking call from running inside a transaction opened from a
    // coroutine; the same guard opens most methods below.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the update statement once per entity in the list.
      __updateAdapterOfAppEntity.handleMultiple(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Inserts every entity with INSERT OR REPLACE inside a single transaction. A list that reuses
  // existing keys overwrites those rows, and a failure part way leaves the table unchanged.
  @Override
  public void insertAll(final List<AppEntity> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAppEntity.insert(list);
      // Marking success before endTransaction is what makes the transaction commit; reaching
      // finally without it rolls back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Reads seven columns of every row into InstalledApp objects. The icon blob and both labels are
  // not selected.
  @Override
  public InstalledApp[] getAppInfos() {
    final String _sql = "SELECT package_name, class_name, flags, version_code, last_updated_date, user, install_date FROM App";
    // Zero arguments. acquire takes a query object from Room's shared pool, and the finally block
    // gives it back through release.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false asks Room not to copy the result into memory first, and null means no cancellation
    // signal; the cursor is read in place and must be closed.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are looked up by column name, so the order of the SELECT list need not match the
      // constructor's argument order; a missing column throws here.
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
      final int _cursorIndexOfClassName = CursorUtil.getColumnIndexOrThrow(_cursor, "class_name");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _cursorIndexOfVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "version_code");
      final int _cursorIndexOfLastUpdatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated_date");
      final int _cursorIndexOfUser = CursorUtil.getColumnIndexOrThrow(_cursor, "user");
      final int _cursorIndexOfInstallDate = CursorUtil.getColumnIndexOrThrow(_cursor, "install_date");
      // The array is sized from the row count before iterating, so an empty table yields a
      // zero-length array, not null.
      final InstalledApp[] _result = new InstalledApp[_cursor.getCount()];
      int _index = 0;
      // The cursor starts before the first row, so the first moveToNext lands on row one and the
      // loop stops after the last.
      while (_cursor.moveToNext()) {
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        final String _tmpClassName;
        _tmpClassName = _cursor.getString(_cursorIndexOfClassName);
        final int _tmpFlags;
        _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
        final long _tmpVersionCode;
        _tmpVersionCode = _cursor.getLong(_cursorIndexOfVersionCode);
        final long _tmpLastUpdatedDate;
        _tmpLastUpdatedDate = _cursor.getLong(_cursorIndexOfLastUpdatedDate);
        final long _tmpUser;
        _tmpUser = _cursor.getLong(_cursorIndexOfUser);
        final long _tmpInstallDate;
        _tmpInstallDate = _cursor.getLong(_cursorIndexOfInstallDate);
        // The argument order differs from the SELECT order: user is passed third and flags fourth,
        // matching the InstalledApp constructor.
        _result[_index] = new InstalledApp(_tmpPackageName,_tmpClassName,_tmpUser,_tmpFlags,_tmpVersionCode,_tmpLastUpdatedDate,_tmpInstallDate);
        _index ++;
      }
      return _result;
    } finally {
      // Closing the cursor and then releasing the pooled query runs even when reading throws, so
      // neither is leaked.
      _cursor.close();
      _statement.release();
    }
  }

  // Reads every row into AppDetails, carrying id, names, user, flags, icon color, both labels,
  // usage, rank and categories, but no icon, dates or version code.
  @Override
  public AppDetails[] getAppDetails() {
    // Columns are resolved by name below, so the order of this list does not decide which value
    // each field receives.
    final String _sql = "SELECT id, package_name, class_name, user, flags, flags, icon_color, label, normalized_label, usage, rank, categories FROM App";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
      final int _cursorIndexOfClassName = CursorUtil.getColumnIndexOrThrow(_cursor, "class_name");
      final int _cursorIndexOfUser = CursorUtil.getColumnIndexOrThrow(_cursor, "user");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _cursorIndexOfFlags_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _cursorIndexOfIconColor = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_color");
      final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
      final int _cursorIndexOfNormalizedLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "normalized_label");
      final int _cursorIndexOfUsage = CursorUtil.getColumnIndexOrThrow(_cursor, "usage");
      final int _cursorIndexOfRank = CursorUtil.getColumnIndexOrThrow(_cursor, "rank");
      final int _cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "categories");
      // One slot per row; an empty table gives a zero-length array.
      final AppDetails[] _result = new AppDetails[_cursor.getCount()];
      int _index = 0;
      while (_cursor.moveToNext()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        final String _tmpClassName;
        _tmpClassName = _cursor.getString(_cursorIndexOfClassName);
        final long _tmpUser;
        _tmpUser = _cursor.getLong(_cursorIndexOfUser);
        final int _tmpFlags;
        _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
        final int _tmpFlags_1;
        _tmpFlags_1 = _cursor.getInt(_cursorIndexOfFlags_1);
        final int _tmpIconColor;
        _tmpIconColor = _cursor.getInt(_cursorIndexOfIconColor);
        final String _tmpLabel;
        _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
        final String _tmpNormalizedLabel;
        _tmpNormalizedLabel = _cursor.getString(_cursorIndexOfNormalizedLabel);
        final int _tmpUsage;
        _tmpUsage = _cursor.getInt(_cursorIndexOfUsage);
        final int _tmpRank;
        _tmpRank = _cursor.getInt(_cursorIndexOfRank);
        final long _tmpCategories;
        _tmpCategories = _cursor.getLong(_cursorIndexOfCategories);
        // The constructor order here is id, package, class, user, flags, icon color, label,
        // normalized label, usage, rank and categories.
        _result[_index] = new AppDetails(_tmpId,_tmpPackageName,_tmpClassName,_tmpUser,_tmpFlags,_tmpIconColor,_tmpLabel,_tmpNormalizedLabel,_tmpUsage,_tmpRank,_tmpCategories);
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Inserts one entity with INSERT OR ABORT in its own transaction. If a row with the same key is
  // already present, the call throws and the table stays as it was.
  @Override
  public void insert(final AppEntity app) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAppEntity_1.insert(app);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Loads every row with all seventeen columns, icons included, into a new AppEntity array.
  @Override
  public AppEntity[] getAllApps() {
    final String _sql = "SELECT * FROM App";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // All seventeen column indexes are resolved once before the loop rather than once per row.
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
      final int _cursorIndexOfNormalizedLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "normalized_label");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
      final int _cursorIndexOfClassName = CursorUtil.getColumnIndexOrThrow(_cursor, "class_name");
      final int _cursorIndexOfUser = CursorUtil.getColumnIndexOrThrow(_cursor, "user");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _cursorIndexOfIconColor = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_color");
      final int _cursorIndexOfVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "version_code");
      final int _cursorIndexOfInstallDate = CursorUtil.getColumnIndexOrThrow(_cursor, "install_date");
      final int _cursorIndexOfAddedToDbDate = CursorUtil.getColumnIndexOrThrow(_cursor, "added_to_db_date");
      final int _cursorIndexOfLastUpdatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated_date");
      final int _cursorIndexOfUsage = CursorUtil.getColumnIndexOrThrow(_cursor, "usage");
      final int _cursorIndexOfRank = CursorUtil.getColumnIndexOrThrow(_cursor, "rank");
      final int _cursorIndexOfStoreCat = CursorUtil.getColumnIndexOrThrow(_cursor, "store_cat");
      final int _cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "categories");
      // One slot per row; the index counter below fills them in cursor order.
      final AppEntity[] _result = new AppEntity[_cursor.getCount()];
      int _index = 0;
      while (_cursor.moveToNext()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        final String _tmpClassName;
        _tmpClassName = _cursor.getString(_cursorIndexOfClassName);
        final long _tmpUser;
        _tmpUser = _cursor.getLong(_cursorIndexOfUser);
        final int _tmpFlags;
        _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
        final int _tmpIconColor;
        _tmpIconColor = _cursor.getInt(_cursorIndexOfIconColor);
        final long _tmpVersionCode;
        _tmpVersionCode = _cursor.getLong(_cursorIndexOfVersionCode);
        final long _tmpInstallDate;
        _tmpInstallDate = _cursor.getLong(_cursorIndexOfInstallDate);
        final long _tmpAddedToDbDate;
        _tmpAddedToDbDate = _cursor.getLong(_cursorIndexOfAddedToDbDate);
        final long _tmpLastUpdatedDate;
        _tmpLastUpdatedDate = _cursor.getLong(_cursorIndexOfLastUpdatedDate);
        final int _tmpUsage;
        _tmpUsage = _cursor.getInt(_cursorIndexOfUsage);
        final int _tmpRank;
        _tmpRank = _cursor.getInt(_cursorIndexOfRank);
        final int _tmpStoreCat;
        _tmpStoreCat = _cursor.getInt(_cursorIndexOfStoreCat);
        final long _tmpCategories;
        _tmpCategories = _cursor.getLong(_cursorIndexOfCategories);
        // The constructor takes fourteen of the columns. Label, normalized label and icon are not
        // constructor parameters, so they are set on the public fields right after.
        _result[_index] = new AppEntity(_tmpId,_tmpPackageName,_tmpClassName,_tmpUser,_tmpFlags,_tmpIconColor,_tmpVersionCode,_tmpInstallDate,_tmpAddedToDbDate,_tmpLastUpdatedDate,_tmpUsage,_tmpRank,_tmpStoreCat,_tmpCategories);
        final String _tmpLabel;
        _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
        _result[_index].label = _tmpLabel;
        final String _tmpNormalizedLabel;
        _tmpNormalizedLabel = _cursor.getString(_cursorIndexOfNormalizedLabel);
        _result[_index].normalizedLabel = _tmpNormalizedLabel;
        final byte[] _tmpIcon;
        // Icon bytes are read last and assigned to the field, the same path that getAppById and
        // the list queries use.
        _tmpIcon = _cursor.getBlob(_cursorIndexOfIcon);
        _result[_index].icon = _tmpIcon;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Updates one row matched by the entity's id inside its own transaction. If no row has that id,
  // nothing changes and no error is raised.
  @Override
  public void update(final AppEntity app) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfAppEntity.handle(app);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Varargs form of updateAll; the array goes straight to handleMultiple. Called with no
  // arguments, it runs no statements and commits an empty transaction.
  @Override
  public void updateAll(final AppEntity... apps) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfAppEntity.handleMultiple(apps);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns the largest id in the table, or null when the table is empty.
  @Override
  public Integer getMaxId() {
    final String _sql = "SELECT MAX(id) FROM App";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    // Only the first row is examined, because an aggregate without GROUP BY returns a single row.
    try {
      final Integer _result;
      // MAX over an empty table still yields one row, whose value is NULL, and isNull catches
      // that. For example, an empty table returns null while ids 3, 8 and 5 return 8.
      if(_cursor.moveToFirst()) {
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

  // Runs the parent class's insertEntities for the ranked apps inside one transaction, so every
  // write it makes commits together or not at all.
  @Override
  public void insertEntities(final AppRanking.RankedApp[] rankedApps) {
    __db.beginTransaction();
    try {
      // The parent implementation is reused as is; any database calls it makes on this thread fall
      // inside the transaction opened above.
      super.insertEntities(rankedApps);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Sets the usage column for one id using the shared prepared statement; an id with no row
  // updates nothing.
  @Override
  public void updateUsage(final int id, final int usage) {
    __db.assertNotSuspendingTransaction();
    // acquire hands back the shared compiled statement. The finally block releases it even on
    // failure, so the next call can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUsage.acquire();
    int _argIndex = 1;
    // Usage goes into placeholder 1 and id into placeholder 2, the order the SQL names them.
    // Swapping them would write the id as the usage value.
    _stmt.bindLong(_argIndex, usage);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // The count of changed rows returned here is not used, so a missing id is not reported to
      // the caller.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction, so the statement stays held until the transaction has
      // finished.
      __preparedStmtOfUpdateUsage.release(_stmt);
    }
  }

  // Returns the icon bytes for one id, or null when no row has that id or when the row's icon is
  // NULL. Callers cannot tell those two cases apart from the result.
  @Override
  public byte[] getIconById(final int appId) {
    final String _sql = "SELECT icon FROM App WHERE id = (?)";
    // One argument, the id, bound next.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, appId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final byte[] _result;
      if(_cursor.moveToFirst()) {
        final byte[] _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getBlob(0);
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

  // Removes every row with a single statement inside a transaction.
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Runs the shared DELETE; its affected-row count is not used.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  // Fetches the icon for the component identified by package, class and user. If several rows
  // match, the first one read is used.
  @Override
  public byte[] getIcon(final String packageName, final String className, final long user) {
    final String _sql = "SELECT icon FROM App WHERE package_name = (?) AND class_name = (?) AND user = (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // A null package name is bound as SQL NULL, and package_name = NULL is never true, so the
    // query finds no row and the method returns null.
    if (packageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageName);
    }
    _argIndex = 2;
    if (className == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, className);
    }
    _argIndex = 3;
    // The user is bound as a long and compared as an integer.
    _statement.bindLong(_argIndex, user);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final byte[] _result;
      // moveToFirst is false when nothing matched; the nested isNull check separately covers a
      // matched row whose icon is NULL.
      if(_cursor.moveToFirst()) {
        final byte[] _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getBlob(0);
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

  // Loads one full entity by id, or null when no row has that id.
  @Override
  public AppEntity getAppById(final int appId) {
    final String _sql = "SELECT * FROM App WHERE id = (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, appId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
      final int _cursorIndexOfNormalizedLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "normalized_label");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
      final int _cursorIndexOfClassName = CursorUtil.getColumnIndexOrThrow(_cursor, "class_name");
      final int _cursorIndexOfUser = CursorUtil.getColumnIndexOrThrow(_cursor, "user");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _cursorIndexOfIconColor = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_color");
      final int _cursorIndexOfVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "version_code");
      final int _cursorIndexOfInstallDate = CursorUtil.getColumnIndexOrThrow(_cursor, "install_date");
      final int _cursorIndexOfAddedToDbDate = CursorUtil.getColumnIndexOrThrow(_cursor, "added_to_db_date");
      final int _cursorIndexOfLastUpdatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated_date");
      final int _cursorIndexOfUsage = CursorUtil.getColumnIndexOrThrow(_cursor, "usage");
      final int _cursorIndexOfRank = CursorUtil.getColumnIndexOrThrow(_cursor, "rank");
      final int _cursorIndexOfStoreCat = CursorUtil.getColumnIndexOrThrow(_cursor, "store_cat");
      final int _cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "categories");
      final AppEntity _result;
      // moveToFirst is false on an empty result, which is the only path to a null return here.
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        final String _tmpClassName;
        _tmpClassName = _cursor.getString(_cursorIndexOfClassName);
        final long _tmpUser;
        _tmpUser = _cursor.getLong(_cursorIndexOfUser);
        final int _tmpFlags;
        _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
        final int _tmpIconColor;
        _tmpIconColor = _cursor.getInt(_cursorIndexOfIconColor);
        final long _tmpVersionCode;
        _tmpVersionCode = _cursor.getLong(_cursorIndexOfVersionCode);
        final long _tmpInstallDate;
        _tmpInstallDate = _cursor.getLong(_cursorIndexOfInstallDate);
        final long _tmpAddedToDbDate;
        _tmpAddedToDbDate = _cursor.getLong(_cursorIndexOfAddedToDbDate);
        final long _tmpLastUpdatedDate;
        _tmpLastUpdatedDate = _cursor.getLong(_cursorIndexOfLastUpdatedDate);
        final int _tmpUsage;
        _tmpUsage = _cursor.getInt(_cursorIndexOfUsage);
        final int _tmpRank;
        _tmpRank = _cursor.getInt(_cursorIndexOfRank);
        final int _tmpStoreCat;
        _tmpStoreCat = _cursor.getInt(_cursorIndexOfStoreCat);
        final long _tmpCategories;
        _tmpCategories = _cursor.getLong(_cursorIndexOfCategories);
        // Label, normalized label and icon are assigned after construction, as in getAllApps.
        _result = new AppEntity(_tmpId,_tmpPackageName,_tmpClassName,_tmpUser,_tmpFlags,_tmpIconColor,_tmpVersionCode,_tmpInstallDate,_tmpAddedToDbDate,_tmpLastUpdatedDate,_tmpUsage,_tmpRank,_tmpStoreCat,_tmpCategories);
        final String _tmpLabel;
        _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
        _result.label = _tmpLabel;
        final String _tmpNormalizedLabel;
        _tmpNormalizedLabel = _cursor.getString(_cursorIndexOfNormalizedLabel);
        _result.normalizedLabel = _tmpNormalizedLabel;
        final byte[] _tmpIcon;
        _tmpIcon = _cursor.getBlob(_cursorIndexOfIcon);
        _result.icon = _tmpIcon;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the icon color of one row for the package and user, or null when none match. LIMIT 1
  // with no ORDER BY means that when several rows share the package, which row's color comes back
  // is not fixed.
  @Override
  public Integer getIconColor(final String packageName, final long user) {
    final String _sql = "SELECT icon_color FROM App WHERE package_name = (?) AND user = (?) LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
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
      final Integer _result;
      if(_cursor.moveToFirst()) {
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

  // Looks up the id for a component by package, class and user; if there is more than one match,
  // only the first row read is used.
  @Override
  public Integer getIdByComponent(final String packageName, final String className,
      final long user) {
    final String _sql = "SELECT id FROM App WHERE package_name = (?) AND class_name = (?) AND user = (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (packageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageName);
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
      final Integer _result;
      if(_cursor.moveToFirst()) {
        final Integer _tmp;
        // Guards against a NULL id so the boxed result can be null instead of a number.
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

  // Returns 1 when at least one row for the package has none of the bits of 768 set in flags, else
  // 0. For example, a row with flags 1 counts (1 & 768 = 0) but one with flags 512 does not (512 &
  // 768 = 512).
  @Override
  public int hasVisibleApp(final String packageName) {
    // EXISTS always produces exactly one row, so the else branch returning 0 is only a fallback.
    // The user is not filtered, so matches for any user count.
    final String _sql = "SELECT EXISTS(SELECT 1 FROM App WHERE package_name = (?) AND flags & 768 = 0)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (packageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Collects the ids of every row for the package and user into a primitive array, empty when none
  // match.
  @Override
  public int[] getIdsByPackage(final String packageName, final long user) {
    final String _sql = "SELECT id FROM App WHERE package_name = (?) AND user = (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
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
      // Sized from getCount, so no resizing is needed; an unmatched package gives an empty array.
      final int[] _result = new int[_cursor.getCount()];
      int _index = 0;
      while (_cursor.moveToNext()) {
        final int _item;
        // Column 0 is the only selected column, the id.
        _item = _cursor.getInt(0);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every full row for the package and user, icons included, as a list that is empty when
  // none match.
  @Override
  public List<AppEntity> getAppsByPackage(final String packageName, final long user) {
    final String _sql = "SELECT * FROM App WHERE package_name = (?) AND user = (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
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
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
      final int _cursorIndexOfNormalizedLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "normalized_label");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
      final int _cursorIndexOfClassName = CursorUtil.getColumnIndexOrThrow(_cursor, "class_name");
      final int _cursorIndexOfUser = CursorUtil.getColumnIndexOrThrow(_cursor, "user");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _cursorIndexOfIconColor = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_color");
      final int _cursorIndexOfVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "version_code");
      final int _cursorIndexOfInstallDate = CursorUtil.getColumnIndexOrThrow(_cursor, "install_date");
      final int _cursorIndexOfAddedToDbDate = CursorUtil.getColumnIndexOrThrow(_cursor, "added_to_db_date");
      final int _cursorIndexOfLastUpdatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated_date");
      final int _cursorIndexOfUsage = CursorUtil.getColumnIndexOrThrow(_cursor, "usage");
      final int _cursorIndexOfRank = CursorUtil.getColumnIndexOrThrow(_cursor, "rank");
      final int _cursorIndexOfStoreCat = CursorUtil.getColumnIndexOrThrow(_cursor, "store_cat");
      final int _cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "categories");
      // Capacity is preset to the row count, and the list grows only through add, so its size
      // equals the number of rows read.
      final List<AppEntity> _result = new ArrayList<AppEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AppEntity _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        final String _tmpClassName;
        _tmpClassName = _cursor.getString(_cursorIndexOfClassName);
        final long _tmpUser;
        _tmpUser = _cursor.getLong(_cursorIndexOfUser);
        final int _tmpFlags;
        _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
        final int _tmpIconColor;
        _tmpIconColor = _cursor.getInt(_cursorIndexOfIconColor);
        final long _tmpVersionCode;
        _tmpVersionCode = _cursor.getLong(_cursorIndexOfVersionCode);
        final long _tmpInstallDate;
        _tmpInstallDate = _cursor.getLong(_cursorIndexOfInstallDate);
        final long _tmpAddedToDbDate;
        _tmpAddedToDbDate = _cursor.getLong(_cursorIndexOfAddedToDbDate);
        final long _tmpLastUpdatedDate;
        _tmpLastUpdatedDate = _cursor.getLong(_cursorIndexOfLastUpdatedDate);
        final int _tmpUsage;
        _tmpUsage = _cursor.getInt(_cursorIndexOfUsage);
        final int _tmpRank;
        _tmpRank = _cursor.getInt(_cursorIndexOfRank);
        final int _tmpStoreCat;
        _tmpStoreCat = _cursor.getInt(_cursorIndexOfStoreCat);
        final long _tmpCategories;
        _tmpCategories = _cursor.getLong(_cursorIndexOfCategories);
        _item = new AppEntity(_tmpId,_tmpPackageName,_tmpClassName,_tmpUser,_tmpFlags,_tmpIconColor,_tmpVersionCode,_tmpInstallDate,_tmpAddedToDbDate,_tmpLastUpdatedDate,_tmpUsage,_tmpRank,_tmpStoreCat,_tmpCategories);
        final String _tmpLabel;
        _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
        _item.label = _tmpLabel;
        final String _tmpNormalizedLabel;
        _tmpNormalizedLabel = _cursor.getString(_cursorIndexOfNormalizedLabel);
        _item.normalizedLabel = _tmpNormalizedLabel;
        final byte[] _tmpIcon;
        _tmpIcon = _cursor.getBlob(_cursorIndexOfIcon);
        _item.icon = _tmpIcon;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every full row for one user, across all packages, as a list.
  @Override
  public List<AppEntity> getAppsByUser(final long user) {
    // Only the user column filters and there is no ORDER BY, so the list follows whatever order
    // SQLite returns.
    final String _sql = "SELECT * FROM App WHERE user = (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, user);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
      final int _cursorIndexOfNormalizedLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "normalized_label");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
      final int _cursorIndexOfClassName = CursorUtil.getColumnIndexOrThrow(_cursor, "class_name");
      final int _cursorIndexOfUser = CursorUtil.getColumnIndexOrThrow(_cursor, "user");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _cursorIndexOfIconColor = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_color");
      final int _cursorIndexOfVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "version_code");
      final int _cursorIndexOfInstallDate = CursorUtil.getColumnIndexOrThrow(_cursor, "install_date");
      final int _cursorIndexOfAddedToDbDate = CursorUtil.getColumnIndexOrThrow(_cursor, "added_to_db_date");
      final int _cursorIndexOfLastUpdatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated_date");
      final int _cursorIndexOfUsage = CursorUtil.getColumnIndexOrThrow(_cursor, "usage");
      final int _cursorIndexOfRank = CursorUtil.getColumnIndexOrThrow(_cursor, "rank");
      final int _cursorIndexOfStoreCat = CursorUtil.getColumnIndexOrThrow(_cursor, "store_cat");
      final int _cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "categories");
      final List<AppEntity> _result = new ArrayList<AppEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AppEntity _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        final String _tmpClassName;
        _tmpClassName = _cursor.getString(_cursorIndexOfClassName);
        final long _tmpUser;
        _tmpUser = _cursor.getLong(_cursorIndexOfUser);
        final int _tmpFlags;
        _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
        final int _tmpIconColor;
        _tmpIconColor = _cursor.getInt(_cursorIndexOfIconColor);
        final long _tmpVersionCode;
        _tmpVersionCode = _cursor.getLong(_cursorIndexOfVersionCode);
        final long _tmpInstallDate;
        _tmpInstallDate = _cursor.getLong(_cursorIndexOfInstallDate);
        final long _tmpAddedToDbDate;
        _tmpAddedToDbDate = _cursor.getLong(_cursorIndexOfAddedToDbDate);
        final long _tmpLastUpdatedDate;
        _tmpLastUpdatedDate = _cursor.getLong(_cursorIndexOfLastUpdatedDate);
        final int _tmpUsage;
        _tmpUsage = _cursor.getInt(_cursorIndexOfUsage);
        final int _tmpRank;
        _tmpRank = _cursor.getInt(_cursorIndexOfRank);
        final int _tmpStoreCat;
        _tmpStoreCat = _cursor.getInt(_cursorIndexOfStoreCat);
        final long _tmpCategories;
        _tmpCategories = _cursor.getLong(_cursorIndexOfCategories);
        _item = new AppEntity(_tmpId,_tmpPackageName,_tmpClassName,_tmpUser,_tmpFlags,_tmpIconColor,_tmpVersionCode,_tmpInstallDate,_tmpAddedToDbDate,_tmpLastUpdatedDate,_tmpUsage,_tmpRank,_tmpStoreCat,_tmpCategories);
        final String _tmpLabel;
        _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
        _item.label = _tmpLabel;
        final String _tmpNormalizedLabel;
        _tmpNormalizedLabel = _cursor.getString(_cursorIndexOfNormalizedLabel);
        _item.normalizedLabel = _tmpNormalizedLabel;
        final byte[] _tmpIcon;
        _tmpIcon = _cursor.getBlob(_cursorIndexOfIcon);
        _item.icon = _tmpIcon;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Loads the full row for one component by package, class and user, or null when none match; with
  // duplicates, only the first row is returned.
  @Override
  public AppEntity getApp(final String packageName, final String className, final long user) {
    final String _sql = "SELECT * FROM App WHERE package_name = (?) AND class_name = (?) AND user = (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (packageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageName);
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
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
      final int _cursorIndexOfNormalizedLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "normalized_label");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
      final int _cursorIndexOfClassName = CursorUtil.getColumnIndexOrThrow(_cursor, "class_name");
      final int _cursorIndexOfUser = CursorUtil.getColumnIndexOrThrow(_cursor, "user");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _cursorIndexOfIconColor = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_color");
      final int _cursorIndexOfVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "version_code");
      final int _cursorIndexOfInstallDate = CursorUtil.getColumnIndexOrThrow(_cursor, "install_date");
      final int _cursorIndexOfAddedToDbDate = CursorUtil.getColumnIndexOrThrow(_cursor, "added_to_db_date");
      final int _cursorIndexOfLastUpdatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated_date");
      final int _cursorIndexOfUsage = CursorUtil.getColumnIndexOrThrow(_cursor, "usage");
      final int _cursorIndexOfRank = CursorUtil.getColumnIndexOrThrow(_cursor, "rank");
      final int _cursorIndexOfStoreCat = CursorUtil.getColumnIndexOrThrow(_cursor, "store_cat");
      final int _cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "categories");
      final AppEntity _result;
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        final String _tmpClassName;
        _tmpClassName = _cursor.getString(_cursorIndexOfClassName);
        final long _tmpUser;
        _tmpUser = _cursor.getLong(_cursorIndexOfUser);
        final int _tmpFlags;
        _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
        final int _tmpIconColor;
        _tmpIconColor = _cursor.getInt(_cursorIndexOfIconColor);
        final long _tmpVersionCode;
        _tmpVersionCode = _cursor.getLong(_cursorIndexOfVersionCode);
        final long _tmpInstallDate;
        _tmpInstallDate = _cursor.getLong(_cursorIndexOfInstallDate);
        final long _tmpAddedToDbDate;
        _tmpAddedToDbDate = _cursor.getLong(_cursorIndexOfAddedToDbDate);
        final long _tmpLastUpdatedDate;
        _tmpLastUpdatedDate = _cursor.getLong(_cursorIndexOfLastUpdatedDate);
        final int _tmpUsage;
        _tmpUsage = _cursor.getInt(_cursorIndexOfUsage);
        final int _tmpRank;
        _tmpRank = _cursor.getInt(_cursorIndexOfRank);
        final int _tmpStoreCat;
        _tmpStoreCat = _cursor.getInt(_cursorIndexOfStoreCat);
        final long _tmpCategories;
        _tmpCategories = _cursor.getLong(_cursorIndexOfCategories);
        // Same construction path as getAppById: fourteen constructor arguments, then the three
        // field assignments.
        _result = new AppEntity(_tmpId,_tmpPackageName,_tmpClassName,_tmpUser,_tmpFlags,_tmpIconColor,_tmpVersionCode,_tmpInstallDate,_tmpAddedToDbDate,_tmpLastUpdatedDate,_tmpUsage,_tmpRank,_tmpStoreCat,_tmpCategories);
        final String _tmpLabel;
        _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
        _result.label = _tmpLabel;
        final String _tmpNormalizedLabel;
        _tmpNormalizedLabel = _cursor.getString(_cursorIndexOfNormalizedLabel);
        _result.normalizedLabel = _tmpNormalizedLabel;
        final byte[] _tmpIcon;
        _tmpIcon = _cursor.getBlob(_cursorIndexOfIcon);
        _result.icon = _tmpIcon;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the ids of rows installed strictly after earliestInstallDate, newest install first,
  // capped at limit entries.
  @Override
  public List<Integer> getRecentIds(final long earliestInstallDate, final int limit) {
    // The comparison is strict, so a row whose install_date equals earliestInstallDate is left
    // out. With dates 100, 200 and 300, earliestInstallDate 100 and limit 1, only the id of the
    // 300 row comes back.
    final String _sql = "SELECT id FROM App WHERE install_date > ? ORDER BY install_date DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, earliestInstallDate);
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The list never holds more than limit entries, because LIMIT is applied in SQL before any
      // row reaches this loop.
      final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Integer _item;
        // Each id is boxed, so a NULL id would be added as a null element rather than skipped.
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

  // Deletes every row whose id is in the array, using one statement built with exactly that many
  // placeholders.
  @Override
  public void deleteByIds(final int[] ids) {
    __db.assertNotSuspendingTransaction();
    // appendPlaceholders writes one ? per id, separated by commas, between the two literal parts.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM App WHERE id IN (");
    // The SQL text is built per call because the IN list length depends on the input; for three
    // ids the text ends in IN (?,?,?).
    final int _inputSize = ids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Compiled directly on the database instead of through a shared statement, since the text
    // changes with the input size.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    // Placeholders are numbered from 1, so the array element at position i goes to placeholder i +
    // 1.
    for (int _item : ids) {
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      // Runs inside the transaction begun just above; the returned count of removed rows is not
      // used.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // List overload of deleteByIds. It builds the SQL per call in the same way, but its elements are
  // boxed and may be null.
  @Override
  public void deleteByIds(final List<Integer> ids) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM App WHERE id IN (");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Integer _item : ids) {
      // A null element is bound as NULL, and an id never equals NULL, so that entry deletes no row
      // and does not fail.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      // Every placeholder is bound before this point; the statement then runs once for the whole
      // list.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns every full row for the package across all users.
  @Override
  public List<AppEntity> getAppsOfPackage(final String packageName) {
    final String _sql = "SELECT * FROM App WHERE package_name = (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (packageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
      final int _cursorIndexOfNormalizedLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "normalized_label");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
      final int _cursorIndexOfClassName = CursorUtil.getColumnIndexOrThrow(_cursor, "class_name");
      final int _cursorIndexOfUser = CursorUtil.getColumnIndexOrThrow(_cursor, "user");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _cursorIndexOfIconColor = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_color");
      final int _cursorIndexOfVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "version_code");
      final int _cursorIndexOfInstallDate = CursorUtil.getColumnIndexOrThrow(_cursor, "install_date");
      final int _cursorIndexOfAddedToDbDate = CursorUtil.getColumnIndexOrThrow(_cursor, "added_to_db_date");
      final int _cursorIndexOfLastUpdatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated_date");
      final int _cursorIndexOfUsage = CursorUtil.getColumnIndexOrThrow(_cursor, "usage");
      final int _cursorIndexOfRank = CursorUtil.getColumnIndexOrThrow(_cursor, "rank");
      final int _cursorIndexOfStoreCat = CursorUtil.getColumnIndexOrThrow(_cursor, "store_cat");
      final int _cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "categories");
      final List<AppEntity> _result = new ArrayList<AppEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AppEntity _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        final String _tmpClassName;
        _tmpClassName = _cursor.getString(_cursorIndexOfClassName);
        final long _tmpUser;
        _tmpUser = _cursor.getLong(_cursorIndexOfUser);
        final int _tmpFlags;
        _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
        final int _tmpIconColor;
        _tmpIconColor = _cursor.getInt(_cursorIndexOfIconColor);
        final long _tmpVersionCode;
        _tmpVersionCode = _cursor.getLong(_cursorIndexOfVersionCode);
        final long _tmpInstallDate;
        _tmpInstallDate = _cursor.getLong(_cursorIndexOfInstallDate);
        final long _tmpAddedToDbDate;
        _tmpAddedToDbDate = _cursor.getLong(_cursorIndexOfAddedToDbDate);
        final long _tmpLastUpdatedDate;
        _tmpLastUpdatedDate = _cursor.getLong(_cursorIndexOfLastUpdatedDate);
        final int _tmpUsage;
        _tmpUsage = _cursor.getInt(_cursorIndexOfUsage);
        final int _tmpRank;
        _tmpRank = _cursor.getInt(_cursorIndexOfRank);
        final int _tmpStoreCat;
        _tmpStoreCat = _cursor.getInt(_cursorIndexOfStoreCat);
        final long _tmpCategories;
        _tmpCategories = _cursor.getLong(_cursorIndexOfCategories);
        _item = new AppEntity(_tmpId,_tmpPackageName,_tmpClassName,_tmpUser,_tmpFlags,_tmpIconColor,_tmpVersionCode,_tmpInstallDate,_tmpAddedToDbDate,_tmpLastUpdatedDate,_tmpUsage,_tmpRank,_tmpStoreCat,_tmpCategories);
        final String _tmpLabel;
        _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
        _item.label = _tmpLabel;
        final String _tmpNormalizedLabel;
        _tmpNormalizedLabel = _cursor.getString(_cursorIndexOfNormalizedLabel);
        _item.normalizedLabel = _tmpNormalizedLabel;
        final byte[] _tmpIcon;
        _tmpIcon = _cursor.getBlob(_cursorIndexOfIcon);
        _item.icon = _tmpIcon;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the icon of one row for the package, regardless of class or user, or null.
  @Override
  public byte[] getIconOfPackage(final String packageName) {
    // LIMIT 1 without ORDER BY: when several rows share the package, which one supplies the icon
    // is not fixed.
    final String _sql = "SELECT icon FROM App WHERE package_name = (?) LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (packageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final byte[] _result;
      // moveToFirst is false when no row has the package; a matched row whose icon is NULL also
      // leads to null.
      if(_cursor.moveToFirst()) {
        final byte[] _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getBlob(0);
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

  // Returns the icon of one row that matches both package and class, across users, or null when
  // none match or the icon is NULL.
  @Override
  public byte[] getIconOfActivity(final String packageName, final String className) {
    final String _sql = "SELECT icon FROM App WHERE package_name = (?) AND class_name = (?) LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (packageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageName);
    }
    _argIndex = 2;
    if (className == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, className);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final byte[] _result;
      // Only the first row is read; any other rows for the same package and class are ignored.
      if(_cursor.moveToFirst()) {
        final byte[] _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getBlob(0);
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

  // Deletes the row with the entity's id inside its own transaction.
  @Override
  public void delete(final AppEntity app) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfAppEntity.handle(app);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes each entity by id inside one transaction, so a failure part way removes none of them.
  @Override
  public void delete(final List<AppEntity> apps) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the delete once per entity, in list order.
      __deletionAdapterOfAppEntity.handleMultiple(apps);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}

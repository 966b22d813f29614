/*
 * Runs SaveDao's Post and VoteOption queries on a RoomDatabase. Writes go through two insertion
 * adapters built once in the constructor with INSERT OR REPLACE, so a row whose id already exists
 * is replaced; each write ends its transaction in a finally block. Reads bind their arguments into
 * a pooled RoomSQLiteQuery and map cursor rows to entities by column name.
 */
package unnamed;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import dralalio.launcher.savesystem.sql.stream.PostEntity;
import dralalio.launcher.savesystem.sql.stream.VoteOptionEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Room-generated implementation of {@link SaveDao}.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SaveDaoImpl extends SaveDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PostEntity> __insertionAdapterOfPostEntity;

  private final EntityInsertionAdapter<VoteOptionEntity> __insertionAdapterOfVoteOptionEntity;

  public SaveDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPostEntity = new EntityInsertionAdapter<PostEntity>(__db) {
      @Override
      public String createQuery() {
        // The seven placeholders are filled in this column order by bind below, so a new column
        // needs both lists changed together.
        return "INSERT OR REPLACE INTO `Post` (`id`,`title`,`type`,`timestamp`,`img_url`,`content`,`flags`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PostEntity value) {
        stmt.bindLong(1, value.getId());
        // Nullable text columns bind SQL NULL when the getter returns null; id, timestamp and
        // flags are primitives and are bound as numbers.
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getType());
        }
        stmt.bindLong(4, value.getTimestamp());
        if (value.getImgUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getImgUrl());
        }
        if (value.getContent() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getContent());
        }
        stmt.bindLong(7, value.getFlags());
      }
    };
    this.__insertionAdapterOfVoteOptionEntity = new EntityInsertionAdapter<VoteOptionEntity>(__db) {
      @Override
      public String createQuery() {
        // Three columns: the option's own id, the id of the post it belongs to, and its data text.
        return "INSERT OR REPLACE INTO `VoteOption` (`id`,`post`,`data`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VoteOptionEntity value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getPost());
        if (value.getData() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getData());
        }
      }
    };
  }

  @Override
  public void insertPost(final PostEntity post) {
    // Room's guard against running this blocking call while a suspending transaction is in
    // progress.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
      // write back.
      __insertionAdapterOfPostEntity.insert(post);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertVoteOptions(final List<VoteOptionEntity> voteOptions) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfVoteOptionEntity.insert(voteOptions);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Both inserts open their own transactions, which nest inside this one; the outer one is marked
  // successful only if the superclass body returns normally, so a failure in insertVoteOptions
  // also undoes the post written just before it.
  @Override
  public void savePost(final PostEntity post, final List<VoteOptionEntity> voteOptions) {
    __db.beginTransaction();
    try {
      super.savePost(post, voteOptions);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void savePostIds(final List<Integer> ids) {
    __db.assertNotSuspendingTransaction();
    // The SQL is built per call because the number of placeholders follows the list size: for ids
    // [3, 7] it reads DELETE FROM Post WHERE id NOT IN (?,?), with 3 bound at index 1 and 7 at
    // index 2, and every other post is deleted.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM Post WHERE id NOT IN (");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Integer _item : ids) {
      // A null id binds NULL; under SQL rules NOT IN is never true against a list that holds NULL,
      // so then no row is deleted.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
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
  public List<PostEntity> getPosts(final List<Integer> ids) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM Post WHERE id IN (");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the list size, as there are no other parameters; acquire takes a
    // pooled query sized for it, which release gives back in finally.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Integer _item : ids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name before the loop; a missing column throws
      // instead of reading the wrong one.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfImgUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "img_url");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      // Rows come back in whatever order the cursor yields them, not in the order of ids; ids with
      // no stored post are simply absent, and no match gives an empty list.
      final List<PostEntity> _result = new ArrayList<PostEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PostEntity _item_1;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final String _tmpImgUrl;
        _tmpImgUrl = _cursor.getString(_cursorIndexOfImgUrl);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        final int _tmpFlags;
        _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
        _item_1 = new PostEntity(_tmpId,_tmpTitle,_tmpType,_tmpTimestamp,_tmpImgUrl,_tmpContent,_tmpFlags);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      // Runs on both return and exception, so the cursor is closed and the pooled query goes back
      // for reuse.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<VoteOptionEntity> getVoteCounts(final int postId) {
    final String _sql = "SELECT * FROM VoteOption WHERE post = ?";
    // One parameter, the post id; an unknown id gives an empty list.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, postId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPost = CursorUtil.getColumnIndexOrThrow(_cursor, "post");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
      // Each row becomes a VoteOptionEntity from its id, owning post id and data, in cursor order.
      final List<VoteOptionEntity> _result = new ArrayList<VoteOptionEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final VoteOptionEntity _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpPost;
        _tmpPost = _cursor.getInt(_cursorIndexOfPost);
        final String _tmpData;
        _tmpData = _cursor.getString(_cursorIndexOfData);
        _item = new VoteOptionEntity(_tmpId,_tmpPost,_tmpData);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}

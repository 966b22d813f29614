/*
 * Gives the app one SQLite database of eight tables through the androidx Room library and hands
 * out one data-access object per getter. Each getter builds its object on first use, under a lock,
 * and returns that same instance afterwards. The schema lives in three places that must stay in
 * step: the CREATE statements in createAllTables, the DROP list in dropAllTables and the expected
 * TableInfo objects in onValidateSchema. The same eight table names also appear in clearAllTables
 * and createInvalidationTracker. createOpenHelper connects these delegate methods to the platform
 * helper, which calls them when the file is created, migrated or opened.
 */
package dralalio.launcher.savesystem.sql;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import unnamed.SlotDaoImpl;
import unnamed.ItemStore;
import unnamed.ItemStoreImpl;
import unnamed.PurchaseRepository;
import unnamed.SlotDao;
import unnamed.AppDaoImpl;
import unnamed.CacheDaoImpl;
import unnamed.AppDao;
import unnamed.SaveDataAccessImpl;
import unnamed.PurchaseRepositoryImpl;
import unnamed.SaveDataAccess;
import unnamed.CacheDao;
import unnamed.SaveDao;
import unnamed.SaveDaoImpl;

/**
 * Every getter below passes this instance to the object it builds, so all data-access objects
 * share this database's open helper and transaction state.
 */
public final class DataBase_Impl extends DataBase {
    /**
     * All seven fields are volatile so the unlocked read in each getter sees a fully built object
     * once another thread has published it; without volatile the double-checked locking below
     * could return a half-built instance.
     */
    private volatile SaveDao widgetDao;

    private volatile SaveDataAccess purchaseDao;

    private volatile SlotDao appDao;

    private volatile ItemStore feedDao;

    private volatile PurchaseRepository postDao;

    private volatile AppDao ocDao;

    private volatile CacheDao shortcutDao;

    /**
     * Returns the single SaveDaoImpl, built lazily; later calls return the cached field without
     * taking the lock.
     */
    @Override
    public SaveDao getSaveDao() {
        // Fast path: once the field is set, no synchronization is needed.
        if (widgetDao != null) {
            return widgetDao;
        } else {
            synchronized(this) {
                // Second check under the lock, because another thread may have created the object
                // between the first check and taking the lock; without it two instances could
                // exist.
                if(widgetDao == null) {
                    widgetDao = new SaveDaoImpl(this);
                }
                return widgetDao;
            }
        }
    }

    /**
     * Same lazy pattern, caching a SaveDataAccessImpl in purchaseDao; all getters lock on this
     * same object, so first-time creation in any getter briefly blocks the others.
     */
    @Override
    public SaveDataAccess getPageDao() {
        if (purchaseDao != null) {
            return purchaseDao;
        } else {
            synchronized(this) {
                if(purchaseDao == null) {
                    purchaseDao = new SaveDataAccessImpl(this);
                }
                return purchaseDao;
            }
        }
    }

    /**
     * Same lazy pattern, caching a SlotDaoImpl in appDao.
     */
    @Override
    public SlotDao getSlotDao() {
        if (appDao != null) {
            return appDao;
        } else {
            synchronized(this) {
                if(appDao == null) {
                    appDao = new SlotDaoImpl(this);
                }
                return appDao;
            }
        }
    }

    /**
     * Same lazy pattern, caching an ItemStoreImpl in feedDao.
     */
    @Override
    public ItemStore getProfileDao() {
        if (feedDao != null) {
            return feedDao;
        } else {
            synchronized(this) {
                if(feedDao == null) {
                    feedDao = new ItemStoreImpl(this);
                }
                return feedDao;
            }
        }
    }

    /**
     * Same lazy pattern, caching a PurchaseRepositoryImpl in postDao.
     */
    @Override
    public PurchaseRepository getSettingsDao() {
        if (postDao != null) {
            return postDao;
        } else {
            synchronized(this) {
                if(postDao == null) {
                    postDao = new PurchaseRepositoryImpl(this);
                }
                return postDao;
            }
        }
    }

    /**
     * Same lazy pattern, caching an AppDaoImpl in ocDao.
     */
    @Override
    public AppDao getHistoryDao() {
        if (ocDao != null) {
            return ocDao;
        } else {
            synchronized(this) {
                if(ocDao == null) {
                    ocDao = new AppDaoImpl(this);
                }
                return ocDao;
            }
        }
    }

    /**
     * Same lazy pattern, caching a CacheDaoImpl in shortcutDao.
     */
    @Override
    public CacheDao getCacheDao() {
        if (shortcutDao != null) {
            return shortcutDao;
        } else {
            synchronized(this) {
                if(shortcutDao == null) {
                    shortcutDao = new CacheDaoImpl(this);
                }
                return shortcutDao;
            }
        }
    }

    /**
     * Deletes every row from all eight tables in one transaction, then checkpoints the write-ahead
     * log and, when possible, vacuums to shrink the file. The tables themselves and the identity
     * row in room_master_table stay in place.
     */
    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, so callers must run this from a background
        // thread.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        // On API 21 and above, foreign-key checks are deferred inside the transaction; on older
        // releases they are switched off around it instead.
        boolean _supportsDeferForeignKeys = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
        try {
            if (!_supportsDeferForeignKeys) {
                _db.execSQL("PRAGMA foreign_keys = FALSE");
            }
            super.beginTransaction();
            // defer_foreign_keys is reset at the end of every transaction, so it must be set after
            // the transaction begins, not before.
            if (_supportsDeferForeignKeys) {
                _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
            }
            // With checks deferred or disabled, the delete order does not have to respect the
            // VoteOption to Post reference. Deleting Post also cascades to VoteOption when keys
            // are enforced, so the VoteOption delete may find nothing left.
            _db.execSQL("DELETE FROM `App`");
            _db.execSQL("DELETE FROM `Feed`");
            _db.execSQL("DELETE FROM `Oc`");
            _db.execSQL("DELETE FROM `Shortcut`");
            _db.execSQL("DELETE FROM `Widget`");
            _db.execSQL("DELETE FROM `Purchase`");
            _db.execSQL("DELETE FROM `Post`");
            _db.execSQL("DELETE FROM `VoteOption`");
            // Without this mark, endTransaction in the finally block rolls back every delete
            // above.
            super.setTransactionSuccessful();
        } finally {
            // Runs even if a delete threw, so the transaction is always closed and foreign keys
            // are restored on older releases.
            super.endTransaction();
            if (!_supportsDeferForeignKeys) {
                _db.execSQL("PRAGMA foreign_keys = TRUE");
            }
            // A FULL checkpoint copies the write-ahead log back into the main file; the returned
            // cursor is closed at once because only the side effect matters.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM fails inside a transaction, so it is skipped when the caller still holds an
            // outer transaction that keeps the connection in one.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    /**
     * Lists the eight tables whose changes are observed; the two maps are empty because the schema
     * has no FTS shadow tables and no views. A new table must be added here too, or observers of
     * it will never be notified.
     */
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "App","Feed","Oc","Shortcut","Widget","Purchase","Post","VoteOption");
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The delegate holds the schema logic and is built with 46 as its schema version; a file
        // at a lower version is migrated or recreated, depending on the configuration.
        final RoomOpenHelper _openHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(46) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Creates each table only if absent, so running this on a file that already has
                // tables does not fail.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `App` (`icon` BLOB NOT NULL, `label` TEXT NOT NULL, `normalized_label` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `package_name` TEXT NOT NULL, `class_name` TEXT NOT NULL, `user` INTEGER NOT NULL, `flags` INTEGER NOT NULL, `icon_color` INTEGER NOT NULL, `version_code` INTEGER NOT NULL, `install_date` INTEGER NOT NULL, `added_to_db_date` INTEGER NOT NULL, `last_updated_date` INTEGER NOT NULL, `usage` INTEGER NOT NULL, `rank` INTEGER NOT NULL, `store_cat` INTEGER NOT NULL, `categories` INTEGER NOT NULL)");
                // The unique index allows at most one App row per package_name, class_name and
                // user combination; inserting a second row with the same triple violates the
                // constraint.
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `app_entity_pcu_index` ON `App` (`package_name`, `class_name`, `user`)");
                // Feed's key is the triple (id, type, item_index), so a given id and type can hold
                // many rows, one per item_index.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Feed` (`id` INTEGER NOT NULL, `type` INTEGER NOT NULL, `item_index` INTEGER NOT NULL, `item_id` INTEGER NOT NULL, `item_type` INTEGER NOT NULL, PRIMARY KEY(`id`, `type`, `item_index`))");
                // Oc is keyed by date alone, so two rows with the same date value conflict.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Oc` (`date` INTEGER NOT NULL, `flags` INTEGER NOT NULL, `item_id` INTEGER NOT NULL, `item_type` INTEGER NOT NULL, PRIMARY KEY(`date`))");
                // Unlike App, Shortcut has no unique index, and class_name, original_label, icon,
                // original_icon, icon_res and long_label may be NULL.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Shortcut` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `package_name` TEXT NOT NULL, `class_name` TEXT, `user` INTEGER NOT NULL, `shortcut_id` TEXT NOT NULL, `launch_intents` TEXT NOT NULL, `categories` TEXT NOT NULL, `label` TEXT NOT NULL, `original_label` TEXT, `normalized_label` TEXT NOT NULL, `flags` INTEGER NOT NULL, `icon` BLOB, `icon_color` INTEGER NOT NULL, `original_icon` BLOB, `original_icon_color` INTEGER NOT NULL, `time_stamp` INTEGER NOT NULL, `type` INTEGER NOT NULL, `fallback_app_id` INTEGER NOT NULL, `app_id` INTEGER NOT NULL, `usage` INTEGER NOT NULL, `icon_res` TEXT, `long_label` TEXT, `rank` INTEGER NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Widget` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `package_name` TEXT NOT NULL, `class_name` TEXT NOT NULL, `user` INTEGER NOT NULL, `time_stamp` INTEGER NOT NULL, `widget_id` INTEGER NOT NULL, `label` TEXT NOT NULL, `normalized_label` TEXT NOT NULL, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `alignment` INTEGER NOT NULL, `flags` INTEGER NOT NULL)");
                // Purchase rows are keyed by purchase_token, a TEXT key; jwt is the only nullable
                // column.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Purchase` (`purchase_token` TEXT NOT NULL, `sku` TEXT NOT NULL, `purchase_time` INTEGER NOT NULL, `order_id` TEXT NOT NULL, `jwt` TEXT, `flags` INTEGER NOT NULL, PRIMARY KEY(`purchase_token`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Post` (`id` INTEGER NOT NULL, `title` TEXT NOT NULL, `type` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `img_url` TEXT, `content` TEXT, `flags` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                // Deleting a Post deletes its VoteOption rows, and changing a Post id updates
                // their post column. Both take effect only while foreign keys are on, which onOpen
                // sets.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `VoteOption` (`id` INTEGER NOT NULL, `post` INTEGER NOT NULL, `data` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`post`) REFERENCES `Post`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
                // This index on post lets SQLite find a Post's child rows without scanning
                // VoteOption on each cascade.
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_VoteOption_post` ON `VoteOption` (`post`)");
                // room_master_table stores the schema identity hash that is checked on every open.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE at row id 42 keeps exactly one identity row, overwriting any
                // earlier value; the hash must equal the first hash passed to RoomOpenHelper
                // below.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3b71010c6f9ade5852f47e4872884602')");
            }

            // Runs only when the file is first created; callbacks run in registration order, and
            // mCallbacks is null when none were configured.
            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            // Runs before any migration step and removes FTS sync triggers so migrations can alter
            // tables freely.
            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                DBUtil.dropFtsSyncTriggers(_db);
            }

            // Used for destructive migration: every table is dropped, then each callback's
            // onDestructiveMigration runs, and the tables are rebuilt afterwards. The DROP list
            // must name every table created above.
            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `App`");
                _db.execSQL("DROP TABLE IF EXISTS `Feed`");
                _db.execSQL("DROP TABLE IF EXISTS `Oc`");
                _db.execSQL("DROP TABLE IF EXISTS `Shortcut`");
                _db.execSQL("DROP TABLE IF EXISTS `Widget`");
                _db.execSQL("DROP TABLE IF EXISTS `Purchase`");
                _db.execSQL("DROP TABLE IF EXISTS `Post`");
                _db.execSQL("DROP TABLE IF EXISTS `VoteOption`");
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            // Rebuilds the expected shape of each table and compares it with the one read from the
            // live file. It stops at the first mismatch and returns a failure whose message shows
            // both, so an error names only one table even when several differ.
            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Column arguments are name, type, NOT NULL flag, position in the primary key (0
                // when not part of it), default value and how the column was declared. The map
                // size hint of 17 matches App's column count.
                final HashMap<String, TableInfo.Column> _columnsApp = new HashMap<String, TableInfo.Column>(17);
                _columnsApp.put("icon", new TableInfo.Column("icon", "BLOB", true, 0, null, 1));
                _columnsApp.put("label", new TableInfo.Column("label", "TEXT", true, 0, null, 1));
                _columnsApp.put("normalized_label", new TableInfo.Column("normalized_label", "TEXT", true, 0, null, 1));
                // id is the only key column of App, so its key position is 1.
                _columnsApp.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsApp.put("package_name", new TableInfo.Column("package_name", "TEXT", true, 0, null, 1));
                _columnsApp.put("class_name", new TableInfo.Column("class_name", "TEXT", true, 0, null, 1));
                _columnsApp.put("user", new TableInfo.Column("user", "INTEGER", true, 0, null, 1));
                _columnsApp.put("flags", new TableInfo.Column("flags", "INTEGER", true, 0, null, 1));
                _columnsApp.put("icon_color", new TableInfo.Column("icon_color", "INTEGER", true, 0, null, 1));
                _columnsApp.put("version_code", new TableInfo.Column("version_code", "INTEGER", true, 0, null, 1));
                _columnsApp.put("install_date", new TableInfo.Column("install_date", "INTEGER", true, 0, null, 1));
                _columnsApp.put("added_to_db_date", new TableInfo.Column("added_to_db_date", "INTEGER", true, 0, null, 1));
                _columnsApp.put("last_updated_date", new TableInfo.Column("last_updated_date", "INTEGER", true, 0, null, 1));
                _columnsApp.put("usage", new TableInfo.Column("usage", "INTEGER", true, 0, null, 1));
                _columnsApp.put("rank", new TableInfo.Column("rank", "INTEGER", true, 0, null, 1));
                _columnsApp.put("store_cat", new TableInfo.Column("store_cat", "INTEGER", true, 0, null, 1));
                _columnsApp.put("categories", new TableInfo.Column("categories", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysApp = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesApp = new HashSet<TableInfo.Index>(1);
                // The index must match the CREATE INDEX name, uniqueness and column order exactly,
                // or validation fails.
                _indicesApp.add(new TableInfo.Index("app_entity_pcu_index", true, Arrays.asList("package_name","class_name","user")));
                final TableInfo _infoApp = new TableInfo("App", _columnsApp, _foreignKeysApp, _indicesApp);
                final TableInfo _existingApp = TableInfo.read(_db, "App");
                // Any difference in columns, types, nullability, key positions, foreign keys or
                // indices makes the two unequal and fails validation.
                if (!_infoApp.equals(_existingApp)) {
                    return new RoomOpenHelper.ValidationResult(false, "App(dralalio.launcher.savesystem.sql.app.AppEntity).\n"
                            + " Expected:\n" + _infoApp + "\n"
                            + " Found:\n" + _existingApp);
                }
                final HashMap<String, TableInfo.Column> _columnsFeed = new HashMap<String, TableInfo.Column>(5);
                // Key positions 1, 2 and 3 on id, type and item_index mirror the order in PRIMARY
                // KEY(id, type, item_index); swapping them would fail validation.
                _columnsFeed.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsFeed.put("type", new TableInfo.Column("type", "INTEGER", true, 2, null, 1));
                _columnsFeed.put("item_index", new TableInfo.Column("item_index", "INTEGER", true, 3, null, 1));
                _columnsFeed.put("item_id", new TableInfo.Column("item_id", "INTEGER", true, 0, null, 1));
                _columnsFeed.put("item_type", new TableInfo.Column("item_type", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysFeed = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesFeed = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoFeed = new TableInfo("Feed", _columnsFeed, _foreignKeysFeed, _indicesFeed);
                final TableInfo _existingFeed = TableInfo.read(_db, "Feed");
                if (!_infoFeed.equals(_existingFeed)) {
                    return new RoomOpenHelper.ValidationResult(false, "Feed(dralalio.launcher.savesystem.sql.feed.FeedEntity).\n"
                            + " Expected:\n" + _infoFeed + "\n"
                            + " Found:\n" + _existingFeed);
                }
                final HashMap<String, TableInfo.Column> _columnsOc = new HashMap<String, TableInfo.Column>(4);
                // date is Oc's whole primary key, position 1.
                _columnsOc.put("date", new TableInfo.Column("date", "INTEGER", true, 1, null, 1));
                _columnsOc.put("flags", new TableInfo.Column("flags", "INTEGER", true, 0, null, 1));
                _columnsOc.put("item_id", new TableInfo.Column("item_id", "INTEGER", true, 0, null, 1));
                _columnsOc.put("item_type", new TableInfo.Column("item_type", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysOc = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesOc = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoOc = new TableInfo("Oc", _columnsOc, _foreignKeysOc, _indicesOc);
                final TableInfo _existingOc = TableInfo.read(_db, "Oc");
                if (!_infoOc.equals(_existingOc)) {
                    return new RoomOpenHelper.ValidationResult(false, "Oc(dralalio.launcher.savesystem.sql.oc.OcEntity).\n"
                            + " Expected:\n" + _infoOc + "\n"
                            + " Found:\n" + _existingOc);
                }
                final HashMap<String, TableInfo.Column> _columnsShortcut = new HashMap<String, TableInfo.Column>(23);
                _columnsShortcut.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsShortcut.put("package_name", new TableInfo.Column("package_name", "TEXT", true, 0, null, 1));
                // false here matches the nullable class_name in the Shortcut CREATE statement;
                // changing one without the other fails validation.
                _columnsShortcut.put("class_name", new TableInfo.Column("class_name", "TEXT", false, 0, null, 1));
                _columnsShortcut.put("user", new TableInfo.Column("user", "INTEGER", true, 0, null, 1));
                _columnsShortcut.put("shortcut_id", new TableInfo.Column("shortcut_id", "TEXT", true, 0, null, 1));
                _columnsShortcut.put("launch_intents", new TableInfo.Column("launch_intents", "TEXT", true, 0, null, 1));
                _columnsShortcut.put("categories", new TableInfo.Column("categories", "TEXT", true, 0, null, 1));
                _columnsShortcut.put("label", new TableInfo.Column("label", "TEXT", true, 0, null, 1));
                _columnsShortcut.put("original_label", new TableInfo.Column("original_label", "TEXT", false, 0, null, 1));
                _columnsShortcut.put("normalized_label", new TableInfo.Column("normalized_label", "TEXT", true, 0, null, 1));
                _columnsShortcut.put("flags", new TableInfo.Column("flags", "INTEGER", true, 0, null, 1));
                _columnsShortcut.put("icon", new TableInfo.Column("icon", "BLOB", false, 0, null, 1));
                _columnsShortcut.put("icon_color", new TableInfo.Column("icon_color", "INTEGER", true, 0, null, 1));
                _columnsShortcut.put("original_icon", new TableInfo.Column("original_icon", "BLOB", false, 0, null, 1));
                _columnsShortcut.put("original_icon_color", new TableInfo.Column("original_icon_color", "INTEGER", true, 0, null, 1));
                _columnsShortcut.put("time_stamp", new TableInfo.Column("time_stamp", "INTEGER", true, 0, null, 1));
                _columnsShortcut.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
                _columnsShortcut.put("fallback_app_id", new TableInfo.Column("fallback_app_id", "INTEGER", true, 0, null, 1));
                _columnsShortcut.put("app_id", new TableInfo.Column("app_id", "INTEGER", true, 0, null, 1));
                _columnsShortcut.put("usage", new TableInfo.Column("usage", "INTEGER", true, 0, null, 1));
                _columnsShortcut.put("icon_res", new TableInfo.Column("icon_res", "TEXT", false, 0, null, 1));
                _columnsShortcut.put("long_label", new TableInfo.Column("long_label", "TEXT", false, 0, null, 1));
                _columnsShortcut.put("rank", new TableInfo.Column("rank", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysShortcut = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesShortcut = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoShortcut = new TableInfo("Shortcut", _columnsShortcut, _foreignKeysShortcut, _indicesShortcut);
                final TableInfo _existingShortcut = TableInfo.read(_db, "Shortcut");
                if (!_infoShortcut.equals(_existingShortcut)) {
                    return new RoomOpenHelper.ValidationResult(false, "Shortcut(dralalio.launcher.shortcut.ShortcutEntity).\n"
                            + " Expected:\n" + _infoShortcut + "\n"
                            + " Found:\n" + _existingShortcut);
                }
                final HashMap<String, TableInfo.Column> _columnsWidget = new HashMap<String, TableInfo.Column>(12);
                _columnsWidget.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsWidget.put("package_name", new TableInfo.Column("package_name", "TEXT", true, 0, null, 1));
                _columnsWidget.put("class_name", new TableInfo.Column("class_name", "TEXT", true, 0, null, 1));
                _columnsWidget.put("user", new TableInfo.Column("user", "INTEGER", true, 0, null, 1));
                _columnsWidget.put("time_stamp", new TableInfo.Column("time_stamp", "INTEGER", true, 0, null, 1));
                _columnsWidget.put("widget_id", new TableInfo.Column("widget_id", "INTEGER", true, 0, null, 1));
                _columnsWidget.put("label", new TableInfo.Column("label", "TEXT", true, 0, null, 1));
                _columnsWidget.put("normalized_label", new TableInfo.Column("normalized_label", "TEXT", true, 0, null, 1));
                _columnsWidget.put("width", new TableInfo.Column("width", "INTEGER", true, 0, null, 1));
                _columnsWidget.put("height", new TableInfo.Column("height", "INTEGER", true, 0, null, 1));
                _columnsWidget.put("alignment", new TableInfo.Column("alignment", "INTEGER", true, 0, null, 1));
                _columnsWidget.put("flags", new TableInfo.Column("flags", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysWidget = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesWidget = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoWidget = new TableInfo("Widget", _columnsWidget, _foreignKeysWidget, _indicesWidget);
                final TableInfo _existingWidget = TableInfo.read(_db, "Widget");
                if (!_infoWidget.equals(_existingWidget)) {
                    return new RoomOpenHelper.ValidationResult(false, "Widget(dralalio.launcher.savesystem.sql.widget.WidgetEntity).\n"
                            + " Expected:\n" + _infoWidget + "\n"
                            + " Found:\n" + _existingWidget);
                }
                final HashMap<String, TableInfo.Column> _columnsPurchase = new HashMap<String, TableInfo.Column>(6);
                // The TEXT purchase_token column is the key, position 1; jwt below is nullable to
                // match the CREATE statement.
                _columnsPurchase.put("purchase_token", new TableInfo.Column("purchase_token", "TEXT", true, 1, null, 1));
                _columnsPurchase.put("sku", new TableInfo.Column("sku", "TEXT", true, 0, null, 1));
                _columnsPurchase.put("purchase_time", new TableInfo.Column("purchase_time", "INTEGER", true, 0, null, 1));
                _columnsPurchase.put("order_id", new TableInfo.Column("order_id", "TEXT", true, 0, null, 1));
                _columnsPurchase.put("jwt", new TableInfo.Column("jwt", "TEXT", false, 0, null, 1));
                _columnsPurchase.put("flags", new TableInfo.Column("flags", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysPurchase = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesPurchase = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoPurchase = new TableInfo("Purchase", _columnsPurchase, _foreignKeysPurchase, _indicesPurchase);
                final TableInfo _existingPurchase = TableInfo.read(_db, "Purchase");
                if (!_infoPurchase.equals(_existingPurchase)) {
                    return new RoomOpenHelper.ValidationResult(false, "Purchase(dralalio.launcher.savesystem.sql.iap.PurchaseEntity).\n"
                            + " Expected:\n" + _infoPurchase + "\n"
                            + " Found:\n" + _existingPurchase);
                }
                final HashMap<String, TableInfo.Column> _columnsPost = new HashMap<String, TableInfo.Column>(7);
                // Post declares no foreign keys or indices of its own; the cascade rule lives on
                // VoteOption.
                _columnsPost.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsPost.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
                _columnsPost.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
                _columnsPost.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
                _columnsPost.put("img_url", new TableInfo.Column("img_url", "TEXT", false, 0, null, 1));
                _columnsPost.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, 1));
                _columnsPost.put("flags", new TableInfo.Column("flags", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysPost = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesPost = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoPost = new TableInfo("Post", _columnsPost, _foreignKeysPost, _indicesPost);
                final TableInfo _existingPost = TableInfo.read(_db, "Post");
                if (!_infoPost.equals(_existingPost)) {
                    return new RoomOpenHelper.ValidationResult(false, "Post(dralalio.launcher.savesystem.sql.stream.PostEntity).\n"
                            + " Expected:\n" + _infoPost + "\n"
                            + " Found:\n" + _existingPost);
                }
                final HashMap<String, TableInfo.Column> _columnsVoteOption = new HashMap<String, TableInfo.Column>(3);
                _columnsVoteOption.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsVoteOption.put("post", new TableInfo.Column("post", "INTEGER", true, 0, null, 1));
                _columnsVoteOption.put("data", new TableInfo.Column("data", "TEXT", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysVoteOption = new HashSet<TableInfo.ForeignKey>(1);
                // Arguments are the referenced table, ON DELETE action, ON UPDATE action, local
                // columns and referenced columns, matching FOREIGN KEY(post) REFERENCES Post(id).
                _foreignKeysVoteOption.add(new TableInfo.ForeignKey("Post", "CASCADE", "CASCADE", Arrays.asList("post"), Arrays.asList("id")));
                final HashSet<TableInfo.Index> _indicesVoteOption = new HashSet<TableInfo.Index>(1);
                // false marks this index as non-unique, since many VoteOption rows may point to
                // the same Post.
                _indicesVoteOption.add(new TableInfo.Index("index_VoteOption_post", false, Arrays.asList("post")));
                final TableInfo _infoVoteOption = new TableInfo("VoteOption", _columnsVoteOption, _foreignKeysVoteOption, _indicesVoteOption);
                final TableInfo _existingVoteOption = TableInfo.read(_db, "VoteOption");
                if (!_infoVoteOption.equals(_existingVoteOption)) {
                    return new RoomOpenHelper.ValidationResult(false, "VoteOption(dralalio.launcher.savesystem.sql.stream.VoteOptionEntity).\n"
                            + " Expected:\n" + _infoVoteOption + "\n"
                            + " Found:\n" + _existingVoteOption);
                }
                // Reached only when all eight tables match, which lets opening continue.
                return new RoomOpenHelper.ValidationResult(true, null);
            }

            // Runs each time the file is opened, after any creation or migration.
            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // Stores the connection in mDatabase before anything else uses it.
                mDatabase = _db;
                // SQLite starts every connection with foreign keys off, so without this each open
                // would ignore the VoteOption cascade.
                _db.execSQL("PRAGMA foreign_keys = ON");
                // Sets up change tracking on this connection before the user callbacks run, so
                // work done in those callbacks can be observed.
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            // Nothing is needed after migrations finish.
            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }
        }, "3b71010c6f9ade5852f47e4872884602", "90ec7ba44cfa30aa7d2c94565e610666");
        // Builds the platform helper's configuration with the configured file name and the
        // RoomOpenHelper as its callback, so file creation, upgrades and opens reach the delegate
        // methods above.
        final SupportSQLiteOpenHelper.Configuration.Builder _hbuilder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
        _hbuilder.name(config.name);
        _hbuilder.callback(_openHelper);
        // The factory from the configuration builds the concrete helper; this class does not touch
        // the file until a database is first requested.
        return config.sqliteOpenHelperFactory.create(_hbuilder.build());
    }
}

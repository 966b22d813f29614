/*
 * Declares the Room database over eight entity tables at schema version 46 and hands out its seven
 * DAOs. Room generates the body of each abstract getter; every property and function below only
 * forwards to one of those getters, so the same DAO is reachable under several names. isReady
 * reports whether the underlying database is currently open.
 */
package dralalio.launcher.savesystem.sql

import androidx.room.Database
import androidx.room.RoomDatabase

import dralalio.launcher.savesystem.sql.stream.PostEntity
import dralalio.launcher.savesystem.sql.stream.VoteOptionEntity
import unnamed.AppEntity
import unnamed.CachedRecord
import unnamed.ItemStore
import unnamed.PurchaseParams
import unnamed.PurchaseRepository
import unnamed.SaveSlot
import unnamed.ShortcutEntity
import unnamed.SlotDao
import unnamed.AppDao
import unnamed.SaveDataAccess
import unnamed.CacheDao
import unnamed.SaveDao
import unnamed.WidgetEntity

/**
 * Changing the listed entities needs this version raised, together with a migration for databases
 * already at 46, or Room refuses to open them.
 */
@Database(
    entities = [AppEntity::class, SaveSlot::class, CachedRecord::class, ShortcutEntity::class, WidgetEntity::class,
        PurchaseParams::class, PostEntity::class, VoteOptionEntity::class],
    version = 46
)
abstract class DataBase : RoomDatabase() {
    abstract fun getSaveDao(): SaveDao
    abstract fun getPageDao(): SaveDataAccess
    abstract fun getSlotDao(): SlotDao
    abstract fun getProfileDao(): ItemStore
    abstract fun getSettingsDao(): PurchaseRepository
    abstract fun getHistoryDao(): AppDao
    abstract fun getCacheDao(): CacheDao

    // The DAOs under the names the other files use: App table
    val historyDao: AppDao
        @JvmName("historyDaoOf") get() = getHistoryDao()

    val appDao: AppDao
        get() = getHistoryDao()

    val apps: AppDao
        get() = getHistoryDao()

    val storage: AppDao
        get() = getHistoryDao()

    /** The App table as the shortcut icons read their app's colour from it. */
    val tintColorDao: AppDao
        get() = getHistoryDao()

    fun appDao(): AppDao = getHistoryDao()

    // Shortcut table
    val cacheDao: CacheDao
        /**
         * Renamed for the same clash, with getCacheDao().
         */
        @JvmName("cacheDaoOf") get() = getCacheDao()

    val saveStore: CacheDao
        get() = getCacheDao()

    fun shortcutDao(): CacheDao = getCacheDao()

    // Widget table
    val profileDao: ItemStore
        /**
         * Renamed to avoid clashing with getProfileDao().
         */
        @JvmName("profileDaoOf") get() = getProfileDao()

    val itemStore: ItemStore
        get() = getProfileDao()

    // Feed table
    val slotDao: SlotDao
        /**
         * Renamed to avoid clashing with getSlotDao().
         */
        @JvmName("slotDaoOf") get() = getSlotDao()

    val recordDao: SlotDao
        get() = getSlotDao()

    val dispatchers: SlotDao
        get() = getSlotDao()

    // Oc table
    val pageDao: SaveDataAccess
        /**
         * Renamed to avoid clashing with getPageDao().
         */
        @JvmName("pageDaoOf") get() = getPageDao()

    val saveHelper: SaveDataAccess
        get() = getPageDao()

    fun usageDao(): SaveDataAccess = getPageDao()

    // Post and VoteOption tables
    fun saveDao(): SaveDao = getSaveDao()

    /**
     * Reads RoomDatabase.isOpen, which is true once the database has been opened and until it is
     * closed.
     */
    fun isReady(): Boolean = isOpen
}

/*
 * Room access to the Shortcut table. The abstract methods carry the SQL, Room's generated subclass
 * runs it, and the plain methods at the end forward the names the rest of the app calls to those
 * queries. Four of the five queries that return whole entities order rows with flag bit 16 set
 * first and then by rank descending. updateRankings runs RankUpdateHelper's per-app usage updates
 * inside one transaction.
 */
package unnamed

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update

/**
 * The Shortcut table.
 */
@Dao
abstract class CacheDao {
    /** The id and label of a shortcut row. */
    class ShortcutLabel(val id: Int, val label: String)

    /** The body of [updateRankings], run by the generated code inside its transaction. */
    object RankUpdateHelper {
        /**
         * JvmStatic lets the generated Java subclass call updateRanks as a static method of
         * RankUpdateHelper, which its updateRankings override does.
         */
        @JvmStatic
        fun updateRanks(dao: CacheDao, apps: List<AppRanking.RankedApp>) {
            // Issues one UPDATE per app, keyed by rankedId. An id with no row changes nothing, and
            // an empty list issues no statements.
            for (app in apps) {
                dao.updateUsage(app.rankedId, app.rankedUsage)
            }
        }
    }

    /**
     * REPLACE deletes a row that clashes on a unique or primary key before writing the new one, so
     * this call both adds and overwrites.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insert(shortcut: ShortcutEntity)

    /**
     * Uses the default ABORT strategy, so a clashing row makes the call throw and its transaction
     * roll back.
     */
    @Insert
    abstract fun insertOrAbort(shortcut: ShortcutEntity)

    /**
     * Matches the row by id and rewrites every column. With no matching row, nothing changes.
     */
    @Update
    abstract fun update(shortcut: ShortcutEntity)

    /**
     * Changes only the usage column, and RankUpdateHelper calls it once for each ranked app.
     */
    @Query("UPDATE Shortcut SET usage = (:usage) WHERE id = (:shortcutId)")
    abstract fun updateUsage(shortcutId: Int, usage: Int)

    @Query("UPDATE Shortcut SET normalized_label = :normalizedLabel WHERE id = :shortcutId")
    abstract fun updateNormalizedLabel(shortcutId: Int, normalizedLabel: String)

    @Query("DELETE FROM Shortcut")
    abstract fun deleteAll()

    @Query("DELETE FROM Shortcut WHERE id = :id")
    abstract fun deleteById(id: Int)

    @Insert
    abstract fun insertAll(shortcuts: List<ShortcutEntity>)

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM Shortcut WHERE id = (:shortcutId)")
    abstract fun getById(shortcutId: Int): ShortcutEntity?

    @Query("SELECT * FROM Shortcut WHERE package_name = (:packageName) AND (class_name = (:activityName) OR class_name IS NULL) AND user = (:user) ORDER BY  (flags & 16) DESC,rank DESC")
    abstract fun getAllActivityShortcuts(packageName: String, activityName: String?, user: Long): List<ShortcutEntity>

    /**
     * Only type 0 rows match. Package, shortcut id and user together pick the row, and no match
     * gives null.
     */
    @Query("SELECT * FROM Shortcut WHERE type == 0 AND package_name = (:shortcutPackage) AND shortcut_id = (:shortcutId) AND user = (:user)")
    abstract fun getByShortcutId(shortcutPackage: String, shortcutId: String, user: Long): ShortcutEntity?

    @Query("SELECT * FROM Shortcut WHERE type == 0 AND user != (:excludeUserId) AND  flags & 2 = 0 ORDER BY  (flags & 16) DESC,rank DESC")
    abstract fun getExcept(excludeUserId: Long): List<ShortcutEntity>

    /**
     * Any nonzero flags & 2 counts as true, so this returns every row with bit 2 set, of any type,
     * lowest id first.
     */
    @Query("SELECT * FROM Shortcut WHERE flags & 2 ORDER BY id ASC")
    abstract fun getPinnedShortcuts(): List<ShortcutEntity>

    @Query("SELECT id, label FROM Shortcut")
    abstract fun getIdsAndLabels(): List<ShortcutLabel>

    /**
     * Same filter as getByShortcutId, but only the id is read.
     */
    @Query("SELECT id FROM Shortcut WHERE type == 0 AND package_name = (:shortcutPackage) AND shortcut_id = (:shortcutId) AND user = (:user)")
    abstract fun getIdByShortcutId(shortcutPackage: String, shortcutId: String, user: Long): Int?

    @Query("SELECT id FROM Shortcut WHERE package_name = (:shortcutPackage) AND time_stamp = (:timeStamp)")
    abstract fun getIdByPackageAndTimeStamp(shortcutPackage: String, timeStamp: Long): Int?

    @Query("DELETE FROM Shortcut WHERE id IN (:shortcutIds)")
    abstract fun deleteByIds(shortcutIds: List<Int>)

    /**
     * Unlike the lookups above, this one has no type filter, so ids of both types come back.
     */
    @Query("SELECT id FROM Shortcut WHERE package_name = (:packageName) AND user = (:user)")
    abstract fun getIdsByPackageAndUser(packageName: String, user: Long): IntArray

    /**
     * LIMIT 1 keeps a single id when several rows share the time stamp, whatever their package or
     * user.
     */
    @Query("SELECT id FROM Shortcut WHERE time_stamp = (:timeStamp) LIMIT 1")
    abstract fun getIdByTimeStamp(timeStamp: Long): Int?

    @Query("DELETE FROM Shortcut WHERE id IN (:shortcutIds)")
    abstract fun deleteByIds(shortcutIds: IntArray)

    /**
     * Reads six columns into ShortcutRecord instead of whole entities, for the type 0 rows of one
     * package and user.
     */
    @Query("SELECT id, shortcut_id, time_stamp, package_name, user, flags FROM Shortcut WHERE (package_name = (:packageName) AND user = (:user) AND type = 0)")
    abstract fun getShortcutRecords(packageName: String, user: Long): List<ShortcutRecord>

    /**
     * The same six columns for every type 0 row, across all packages and users.
     */
    @Query("SELECT id, shortcut_id, time_stamp, package_name, user, flags FROM Shortcut WHERE type = 0")
    abstract fun getAllKeys(): List<ShortcutRecord>

    /**
     * A type that no row has gives an empty list.
     */
    @Query("SELECT id FROM Shortcut WHERE type = (:type)")
    abstract fun getIdsByType(type: Int): List<Int>

    /**
     * The type 1 counterpart of getAllActivityShortcuts. A null className matches only rows whose
     * class_name IS NULL, because class_name = NULL is never true.
     */
    @Query("SELECT * FROM Shortcut WHERE type == 1 AND package_name = (:shortcutPackage) AND (class_name = (:className) OR class_name IS NULL) AND user = (:user) ORDER BY  (flags & 16) DESC,rank DESC")
    abstract fun getActivityShortcuts(shortcutPackage: String, className: String?, user: Long): List<ShortcutEntity>

    /**
     * Returns type 0 rows without flag bit 2 for all users, bit-16 rows first, then by rank
     * descending.
     */
    @Query("SELECT * FROM Shortcut WHERE type == 0 AND  flags & 2 = 0 ORDER BY  (flags & 16) DESC,rank DESC")
    abstract fun getRankedShortcuts(): List<ShortcutEntity>

    /**
     * Room's generated override wraps the helper in one transaction, so all usage updates commit
     * together or none do.
     */
    @Transaction
    open fun updateRankings(apps: List<@JvmSuppressWildcards AppRanking.RankedApp>) {
        // The generated override calls the helper itself rather than this body, so changes here do
        // not reach the running code.
        RankUpdateHelper.updateRanks(this, apps)
    }

    // The names the tasks and screens use
    /** The shortcuts placed in the launcher, by id. */
    fun loadAll(): List<ShortcutEntity> = getPinnedShortcuts()

    /**
     * Removes every row of every type and user.
     */
    fun clear() = deleteAll()

    fun findById(shortcutId: Int): ShortcutEntity? = getById(shortcutId)

    /**
     * Same lookup as findById, since both take the row id.
     */
    fun findByKey(shortcutId: Int): ShortcutEntity? = getById(shortcutId)

    /**
     * Returns the id and label of every row, unordered and unfiltered.
     */
    fun getAll(): List<ShortcutLabel> = getIdsAndLabels()

    /**
     * Writes only normalized_label of the row with this id. No row is added, and an unknown id
     * changes nothing.
     */
    fun insert(shortcutId: Int, normalizedLabel: String) = updateNormalizedLabel(shortcutId, normalizedLabel)

    /**
     * The ShortcutRecord list is returned as AppEntry, which compiles because ShortcutRecord is an
     * AppEntry.
     */
    fun getShortcutsForPackage(packageName: String, user: Long): List<AppEntry> = getShortcutRecords(packageName, user)

    /**
     * The two findShortcutId overloads differ only in where the user parameter sits, and both pass
     * package, shortcut id, user in getIdByShortcutId's order.
     */
    fun findShortcutId(packageName: String, user: Long, shortcutId: String): Int? =
        getIdByShortcutId(packageName, shortcutId, user)

    fun findShortcutId(packageName: String, shortcutId: String, user: Long): Int? =
        getIdByShortcutId(packageName, shortcutId, user)

    /**
     * findShortcut takes the user last and getShortcut takes it second, and both reach
     * getByShortcutId.
     */
    fun findShortcut(packageName: String, shortcutId: String, user: Long): ShortcutEntity? =
        getByShortcutId(packageName, shortcutId, user)

    fun getShortcut(packageName: String, user: Long, shortcutId: String): ShortcutEntity? =
        getByShortcutId(packageName, shortcutId, user)

    /**
     * Goes through the REPLACE insert, so an existing id is overwritten instead of failing.
     */
    fun insertShortcut(shortcut: ShortcutEntity) = insert(shortcut)

    fun updateShortcut(shortcut: ShortcutEntity) = update(shortcut)

    fun deleteShortcut(shortcutId: Int) = deleteById(shortcutId)

    /**
     * Covers both types, matching the query it forwards to.
     */
    fun queryIds(packageName: String, user: Long): IntArray = getIdsByPackageAndUser(packageName, user)

    fun deleteIds(shortcutIds: IntArray) = deleteByIds(shortcutIds)

    /**
     * Only updates usage per app inside one transaction. No rows are deleted or inserted.
     */
    fun replaceAll(apps: List<AppRanking.RankedApp>) = updateRankings(apps)
}

/*
 * Room DAO for the App table: Room's generated subclass implements each abstract method from its
 * SQL or annotation, and the plain methods below wrap them under the names other code calls. Reads
 * return whole AppEntity rows, the column subsets InstalledApp and AppDetails, or single columns
 * such as ids, icon bytes and icon colour. Writes insert, update, delete by entity or by ids, and
 * set usage for a whole ranking batch inside one transaction. getByPackage and getIconBytes block
 * the calling thread while the query runs on the given coroutine context.
 */
package unnamed

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import kotlinx.coroutines.runBlocking
import kotlin.coroutines.CoroutineContext

/**
 * The App table.
 */
@Dao
abstract class AppDao {
    /**
     * Room matches each entity to its row by the primary key id; an entity whose id has no row
     * changes nothing.
     */
    @Update
    abstract fun updateAll(list: List<AppEntity>)

    /**
     * REPLACE applies to a clash on id and to a clash on the unique (package_name, class_name,
     * user) index: SQLite deletes the old row and inserts the new one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertAll(list: List<AppEntity>)

    /**
     * Room fills InstalledApp from the selected columns by column name.
     */
    @Query("SELECT package_name, class_name, flags, version_code, last_updated_date, user, install_date FROM App")
    abstract fun getAppInfos(): Array<InstalledApp>

    @Query("SELECT id, package_name, class_name, user, flags, flags, icon_color, label, normalized_label, usage, rank, categories FROM App")
    abstract fun getAppDetails(): Array<AppDetails>

    /**
     * Uses Room's default ABORT strategy, so an existing id or component makes this throw a
     * constraint exception; with autoGenerate, an id of 0 lets SQLite assign one.
     */
    @Insert
    abstract fun insert(app: AppEntity)

    @Query("SELECT * FROM App")
    abstract fun getAllApps(): Array<AppEntity>

    @Update
    abstract fun update(app: AppEntity)

    @Update
    abstract fun updateAll(vararg apps: AppEntity)

    /**
     * Null when the table has no rows.
     */
    @Query("SELECT MAX(id) FROM App")
    abstract fun getMaxId(): Int?

    /** Writes each app's new usage level. */
    @Transaction
    open fun insertEntities(rankedApps: Array<AppRanking.RankedApp>) {
        // Within the transaction no update is committed until the loop ends, and an exception
        // partway rolls back the earlier ones.
        for (app in rankedApps) {
            updateUsage(app.rankedId, app.rankedUsage)
        }
    }

    /**
     * An id with no row updates nothing and raises no error.
     */
    @Query("UPDATE App SET usage = (:usage) WHERE id = (:id)")
    abstract fun updateUsage(id: Int, usage: Int)

    /**
     * Null when no row has this id.
     */
    @Query("SELECT icon FROM App WHERE id = (:appId)")
    abstract fun getIconById(appId: Int): ByteArray?

    @Query("DELETE FROM App")
    abstract fun deleteAll()

    /**
     * These three columns make up the unique index, so at most one row matches; null when none
     * does.
     */
    @Query("SELECT icon FROM App WHERE package_name = (:packageName) AND class_name = (:className) AND user = (:user)")
    abstract fun getIcon(packageName: String, className: String, user: Long): ByteArray?

    @Query("SELECT * FROM App WHERE id = (:appId)")
    abstract fun getAppById(appId: Int): AppEntity?

    @Query("SELECT icon_color FROM App WHERE package_name = (:packageName) AND user = (:user) LIMIT 1")
    abstract fun getIconColor(packageName: String, user: Long): Int?

    @Query("SELECT id FROM App WHERE package_name = (:packageName) AND class_name = (:className) AND user = (:user)")
    abstract fun getIdByComponent(packageName: String, className: String, user: Long): Int?

    @Query("SELECT EXISTS(SELECT 1 FROM App WHERE package_name = (:packageName) AND flags & 768 = 0)")
    abstract fun hasVisibleApp(packageName: String): Int

    /**
     * An empty array when the package has no rows for this user.
     */
    @Query("SELECT id FROM App WHERE package_name = (:packageName) AND user = (:user)")
    abstract fun getIdsByPackage(packageName: String, user: Long): IntArray

    @Query("SELECT * FROM App WHERE package_name = (:packageName) AND user = (:user)")
    abstract fun getAppsByPackage(packageName: String, user: Long): List<AppEntity>

    @Query("SELECT * FROM App WHERE user = (:user)")
    abstract fun getAppsByUser(user: Long): List<AppEntity>

    @Query("SELECT * FROM App WHERE package_name = (:packageName) AND class_name = (:className) AND user = (:user)")
    abstract fun getApp(packageName: String, className: String, user: Long): AppEntity?

    @Query("SELECT id FROM App WHERE install_date > :earliestInstallDate ORDER BY install_date DESC LIMIT :limit")
    abstract fun getRecentIds(earliestInstallDate: Long, limit: Int): List<Int>

    /**
     * Room expands (:ids) into one bind parameter per element.
     */
    @Query("DELETE FROM App WHERE id IN (:ids)")
    abstract fun deleteByIds(ids: IntArray)

    @Query("DELETE FROM App WHERE id IN (:ids)")
    abstract fun deleteByIds(ids: List<Int>)

    /**
     * Rows of every user, unlike getAppsByPackage, which filters by user.
     */
    @Query("SELECT * FROM App WHERE package_name = (:packageName)")
    abstract fun getAppsOfPackage(packageName: String): List<AppEntity>

    /**
     * LIMIT 1 with no ORDER BY, so SQLite decides which of the package's rows supplies the icon.
     */
    @Query("SELECT icon FROM App WHERE package_name = (:packageName) LIMIT 1")
    abstract fun getIconOfPackage(packageName: String): ByteArray?

    @Query("SELECT icon FROM App WHERE package_name = (:packageName) AND class_name = (:className) LIMIT 1")
    abstract fun getIconOfActivity(packageName: String, className: String): ByteArray?

    @Delete
    abstract fun delete(app: AppEntity)

    /**
     * Room deletes each entity by its primary key.
     */
    @Delete
    abstract fun delete(apps: List<AppEntity>)

    // The names the tasks and screens use
    fun count(): Int? = getMaxId()

    fun loadAll(): Array<AppDetails> = getAppDetails()

    fun getAll(): Array<AppEntity> = getAllApps()

    fun clear() = deleteAll()

    fun findByKey(id: Int): AppEntity? = getAppById(id)

    /** The icon colour of [packageName]'s app of [user], the tint of its shortcuts' icons. */
    fun lookup(packageName: String, user: Long): Int? = getIconColor(packageName, user)

    fun findEntity(packageName: String, className: String, user: Long): AppEntity? =
        getApp(packageName, className, user)

    fun getId(packageName: String, className: String, user: Long): Int? = getIdByComponent(packageName, className, user)

    fun findId(packageName: String, className: String, user: Long): Int? =
        getIdByComponent(packageName, className, user)

    fun findAppId(packageName: String, className: String, user: Long): Int? =
        getIdByComponent(packageName, className, user)

    /**
     * Returns the ids of all the package's rows for this user; no label is read.
     */
    fun findIdByLabel(packageName: String, user: Long): IntArray = getIdsByPackage(packageName, user)

    fun queryAppsFor(packageName: String, user: Long): List<AppEntity> = getAppsByPackage(packageName, user)

    fun query(packageName: String, user: Long): List<AppEntity> = getAppsByPackage(packageName, user)

    fun findEntities(packageName: String, user: Long): List<AppEntity> = getAppsByPackage(packageName, user)

    /**
     * Returns every row of the user; no ids are involved.
     */
    fun findByIds(user: Long): List<AppEntity> = getAppsByUser(user)

    fun deleteAppIds(ids: List<Int>) = deleteByIds(ids)

    fun update(vararg apps: AppEntity) = updateAll(*apps)

    /**
     * Null entries are dropped before the transaction, so [a, null, b] writes a and b.
     */
    fun updateScores(scores: Array<out AppRanking.RankedApp?>) = insertEntities(scores.filterNotNull().toTypedArray())

    /**
     * Keeps only install dates after the bound, newest first, and at most limit ids: with limit 5
     * and 8 matches, the 5 newest come back.
     */
    fun recentlyUsedIds(earliestInstallDate: Long, limit: Int): List<Int> = getRecentIds(earliestInstallDate, limit)

    /**
     * True when some row of the package, of any user, has neither 0x100 nor 0x200 set (768 is the
     * two ORed together; AppEntity names them hidden and disabled); EXISTS yields 1 or 0.
     */
    fun exists(packageName: String): Boolean = hasVisibleApp(packageName) == 1

    /**
     * Every read of this property runs the query again.
     */
    val usageRecords: Array<InstalledApp>
        get() = getAppInfos()

    /** The apps of a package, read on [context]. */
    fun getByPackage(packageName: String, context: CoroutineContext): List<AppEntity> =
        runBlocking(context) { getAppsOfPackage(packageName) }

    /** The icon of the activity, or of any activity of the package when [className] is null; read on [context]. */
    fun getIconBytes(packageName: String, className: String?, context: CoroutineContext): ByteArray? =
        runBlocking(context) {
            // runBlocking holds the caller until the query finishes; a null className takes the
            // icon of whichever row SQLite returns first.
            if (className == null) getIconOfPackage(packageName)
            else getIconOfActivity(packageName, className)
        }
}

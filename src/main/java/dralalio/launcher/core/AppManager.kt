/*
 * Keeps the enabled flag of each registered AppInfo in step with whether its key exists in the
 * scope's apps database, and passes app clicks and launches to the ShortcutController. Entity
 * changes from the save store arrive through onEntitiesPartitioned. Added or removed kind-0 items
 * whose iconPath equals an AppInfo key start a coroutine that queries the database on the IO
 * dispatcher before enabling or disabling that AppInfo. Registering an AppInfo runs the same check
 * once, so flags change asynchronously after these calls return.
 */
package dralalio.launcher.core

import android.graphics.Rect
import android.os.Bundle
import dralalio.launcher.savesystem.EntityListConsumer
import dralalio.launcher.savesystem.ShortcutController
import dralalio.launcher.util.ComponentKey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.CheckAppsChangedTask
import unnamed.ItemInfo2
import unnamed.kind

class AppManager(
    val scope: SaveScope,
    private val handler: ShortcutController
) : EntityListConsumer {
    open class AppInfo(val key: String) {
        @get:JvmName("isEnabled")
        var enabled = false
            private set
        open fun enable() {
            enabled = true
        }
        open fun disable() {
            enabled = false
        }
    }

    private val appInfos = ArrayList<AppInfo>()

    fun initialize() {
        CheckAppsChangedTask(scope, handler)
    }

    init {
        // appInfos is declared above this block, so the list already exists if the store calls
        // back while this listener is being registered.
        scope.saveStore.setListener(this)
    }

    // At most five apps used within the last three days
    fun getRecentlyUsedIds(): List<Int> {
        val currentTime: Long = System.currentTimeMillis()
        // The window is 1000*60*60*24*3 = 259,200,000 ms, computed in Int (well under its limit)
        // and then subtracted from the Long time.
        return scope.database.apps.recentlyUsedIds(currentTime - 1000 * 60 * 60 * 24 * 3, 5)
    }

    fun onAppClicked(n: ComponentKey, rect: Rect, bundle: Bundle) {
        handler.startAppDetailsActivity(n, rect, bundle)
    }

    fun onAppStarted(n: ComponentKey, rect: Rect, bundle: Bundle) {
        handler.startApp(n, rect, bundle)
    }

    override fun onEntitiesPartitioned(added: List<ItemInfo2>, updated: List<ItemInfo2>, removed: List<ItemInfo2>) {
        added.forEach {
            if (it.kind != 0) return@forEach
            appInfos.forEach { v ->
                if (it.iconPath == v.key && !v.enabled) {
                    scope.launch {
                        if (checkIfAppExists(v.key)) {
                            v.enable()
                        }
                    }
                }
            }
        }
        removed.forEach {
            if (it.kind != 0) return@forEach
            appInfos.forEach { v ->
                if (it.iconPath == v.key && v.enabled) {
                    scope.launch {
                        if (!checkIfAppExists(v.key)) {
                            v.disable()
                        }
                    }
                }
            }
        }
    }

    fun addAppInstalledListener(appInfo: AppInfo) {
        appInfos.add(appInfo)
        scope.launch {
            if (checkIfAppExists(appInfo.key)) {
                appInfo.enable()
            }
        }
    }


    suspend fun checkIfAppExists(key: String): Boolean {
        return withContext(Dispatchers.IO) {
            scope.database.apps.exists(key)
        }
    }

    /** The app rows, which the Sesame integration asks for the id of a component. */
    val shortcutIds get() = scope.database.apps

    companion object
}

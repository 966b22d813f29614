/*
 * Adds the save, feed, color-and-wallpaper and purchase objects on top of CoreScope, sharing the
 * startup snapshot and this scope.
 */
package dralalio.launcher.core

import dralalio.launcher.savesystem.SaveSystem

import unnamed.ColorAndWallpaperManager
import unnamed.FeedManager
import unnamed.PurchaseModel

open class CoreSession(
    vb: BootContext.AppDependencies,
) : CoreScope(vb) {
    val saveStore = SaveSystem(
        coroutineScope = this,
        snap = vb.snapshot,
    )

    /**
     * Takes saveStore, so it is built after it.
     */
    val saveManager = FeedManager(
        coroutineScope = this,
        sv = saveStore,
        snap = vb.snapshot,
    )

    val saveHelper = ColorAndWallpaperManager.create(this)

    val exporter = PurchaseModel(this)
}

package unnamed

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.os.UserHandle
import dralalio.launcher.core.AppComponent
import dralalio.launcher.savesystem.ShortcutController
import dralalio.launcher.sesame.SesameIntegration

/**
 * Starts, pins and unpins app shortcuts: system shortcuts through [saveSystem], Sesame intents
 * through [sesame].
 */
class ShortcutManager(
    private val component: AppComponent,
    private val saveSystem: ShortcutController,
    private val sesame: SesameIntegration
) {

    fun startShortcut(packageName: String, shortcutId: String, sourceBounds: Rect?, options: Bundle?, user: UserHandle): Boolean =
        saveSystem.startShortcut(packageName, shortcutId, sourceBounds, options, user)

    fun startIntent(intent: Intent) = sesame.launchIntent(intent)

    /** Pins the shortcut [item] stands for, so its app keeps it. */
    fun addShortcut(item: ItemInfo2) = setPinned(item, true)

    fun removeShortcut(item: ItemInfo2) = setPinned(item, false)

    private fun setPinned(item: ItemInfo2, pinned: Boolean) {
        val shortcut = item as ShortcutItem
        saveSystem.pinShortcut(shortcut.utils, shortcut.shortcutId, pinned)
    }

    /** The shortcut of [item] is disabled by its app. */
    fun showShortcutErrorMessage(item: ItemInfo2) = ErrorReporter.showShortcutError(component.context)
}

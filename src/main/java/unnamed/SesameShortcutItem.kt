/*
 * Turns a shortcut received from Sesame into a launcher list item. The item is keyed by the
 * shortcut's package, or a fixed Sesame package when it has none, and by the current user.
 * Construction looks up the owning app's label and then configures the item with the shortcut's
 * plain label. Clicks hand the shortcut back to the Sesame integration, and the icon is chosen by
 * shortcut type.
 */
package unnamed

import android.content.ComponentName
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import dralalio.launcher.core.AppComponent
import dralalio.launcher.core.CoreScope
import dralalio.launcher.icon.CachedIcon
import dralalio.launcher.savesystem.sql.PackedIntPair
import dralalio.launcher.scrollbar.BubbleSpec
import dralalio.launcher.sesame.SesameDrawable
import dralalio.launcher.util.PackageUserKey
import dralalio.launcher.util.ShortcutIconResolver
import dralalio.launcher.util.ThreadUtils
import ninja.sesame.lib.bridge.v1.SesameShortcut
import ninja.sesame.lib.bridge.v1.ShortcutAction

/**
 * List item wrapping a shortcut provided by Sesame.
 */
class SesameShortcutItem(
        coreScope: CoreScope,
        private val shortcut: SesameShortcut,
        index: Int)
    : ItemInfo2(
        coreScope,
        PackageUserKey(shortcut.packageName ?: "ninja.sesame.app.edge", coreScope.dispatchers.userId),
        PackedIntPair(index, 3)
) {

    companion object {
    }

    override val needsRefresh: Boolean
        get() = false

    private val appLabel: String?

    init {
        // Suggestions and app-component shortcuts get no app label. For other types the label
        // comes from the first database row for the package; it is null when the package name is
        // null or no row matches.
        val notAnUser = shortcut.type == "suggestion" || shortcut.type == "appComponent"
        // Only shortcuts that belong to a specific app carry that app's label
        appLabel = when {
            !notAnUser -> {
                shortcut.packageName?.let { coreScope.database.appDao.getByPackage(it, coreScope.dispatchers.ioContext).firstOrNull()?.label }
            }
            else -> null
        }
        ThreadUtils.assertMainThread()
        initItem(index)
    }

    override fun onClick(launcher: AppComponent, clickView: View, item: AppItem, props: Bundle?) {
        launcher.sesame.launchShortcut(shortcut)
    }

    fun getAppLabel(): String? {
        return appLabel
    }

    /**
     * Passes the shortcut's plain label, a "#" section and the default bubble spec. Because this
     * method is public, calling it again reconfigures the item with a new index.
     */
    fun initItem(index: Int) {
        configure(
                index,
                shortcut.plainLabel,
                "#",
                null,
                0,
                BubbleSpec.defaultSpec,
                0,
                0
        )

    }

    fun getShortcut(): SesameShortcut {
        return shortcut
    }

    /**
     * Only "quickSearch" shortcuts with a package name consult the database. For those, the class
     * name from the flattened component is tried first; it is null if the component is absent or
     * unparsable. The package-wide icon is tried next. A quickSearch with no stored bytes, and
     * every other type except "suggestion", falls through to the resolver at the end.
     */
    override fun loadIcon(): Drawable? {
        when (shortcut.type) {
            "suggestion" -> return SesameDrawable(context)
            "quickSearch" -> {
                shortcut.packageName?.let { packageName ->
                    val activity = shortcut.componentName?.let {
                        ComponentName.unflattenFromString(it)?.className
                    }

                    // Fall back to the app-wide icon when the component has none
                    val iconBytes = launcher.database.appDao.getIconBytes(packageName, activity, launcher.dispatchers.ioContext)
                            ?: launcher.database.appDao.getIconBytes(packageName, null, launcher.dispatchers.ioContext)
                    if (iconBytes != null) {
                        return CachedIcon.decodeIcon(iconBytes)
                    }
                }
            }
        }

        // Otherwise resolve the icon from the shortcut's own icon data
        return ShortcutIconResolver.getShortcutIcon(launcher, shortcut.iconUri, shortcut.plainLabel, shortcut.packageName)
    }

    /**
     * Keeps only actions whose category is exactly "sms", "email" or "call", in their original
     * order; an action with any other or a null category is dropped.
     */
    fun getFilteredActions(): List<ShortcutAction> {
        return shortcut.actions.filter {
            it.category == "sms" ||
            it.category == "email" ||
            it.category == "call"
        }
    }
}

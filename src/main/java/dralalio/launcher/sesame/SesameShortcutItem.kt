/*
 * Turns a Sesame shortcut into a launcher list item, either for the shortcut itself or for one of
 * its actions. Each secondary constructor builds the package user key and packed item data. The
 * init block then runs initItem or initAction depending on whether an action is present. Opening,
 * icon loading and action filtering branch on that same action field and on the shortcut type.
 */
package dralalio.launcher.sesame

import android.content.ComponentName
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View

import dralalio.launcher.core.AppComponent
import dralalio.launcher.core.CoreScope
import dralalio.launcher.icon.CachedIcon
import dralalio.launcher.savesystem.sql.PackedIntPair
import dralalio.launcher.scrollbar.BubbleSpec
import dralalio.launcher.scrollbar.ScrollbarModel
import dralalio.launcher.util.PackageUserKey
import dralalio.launcher.util.ShortcutIconResolver
import dralalio.launcher.util.ThreadUtils

import ninja.sesame.lib.bridge.v1.SesameShortcut
import ninja.sesame.lib.bridge.v1.ShortcutAction

import unnamed.AppItem
import unnamed.ItemInfo2

/**
 * List item wrapping a shortcut provided by Sesame: the shortcut itself, or one of its actions.
 */
class SesameShortcutItem private constructor(
        coreScope: CoreScope,
        private val shortcut: SesameShortcut,
        /** The action this item opens; null for the shortcut itself. */
        val action: ShortcutAction?,
        userKey: PackageUserKey,
        itemData: PackedIntPair)
    : ItemInfo2(coreScope, userKey, itemData) {

    /**
     * Item for the shortcut itself: a null package name falls back to the Sesame edge package, and
     * the given index is packed with 3.
     */
    constructor(
            coreScope: CoreScope,
            shortcut: SesameShortcut,
            index: Int) : this(
            coreScope,
            shortcut,
            null,
            PackageUserKey(shortcut.packageName ?: "ninja.sesame.app.edge", coreScope.userManager.userId),
            PackedIntPair(index, 3)
    )

    /**
     * Item for one action: the category's hash code is packed with 4, so two actions with the same
     * category get equal item data.
     */
    constructor(scope: CoreScope,
                shortcut: SesameShortcut,
                action: ShortcutAction) : this(
            scope,
            shortcut,
            action,
            PackageUserKey(
                    shortcut.packageName ?: "ninja.sesame.app.edge",
                    scope.userManager.userHandle
            ),
            PackedIntPair(action.category.hashCode(), 4)
    )

    companion object {
    }

    /**
     * Set once in init. It is null for action items and for suggestion or appComponent shortcuts.
     * It is also null when the package name is missing or the app database has no row for it.
     */
    val appLabel: String?

    init {
        if (action == null) {
            val notAnUser = shortcut.type == "suggestion" || shortcut.type == "appComponent"
            // Only shortcuts that belong to a specific app carry that app's label
            appLabel = when {
                !notAnUser -> {
                    shortcut.packageName?.let { coreScope.database.appDao.getByPackage(it, coreScope.userManager.ioContext).firstOrNull()?.label }
                }
                else -> null
            }
            ThreadUtils.assertMainThread()
            initItem(itemData.x)
        } else {
            appLabel = null

                // plain "open" actions are not shown as separate shortcuts
                require(action.category != "open")

                // The category hash here matches the first half of the packed item data; a
                // category of open has already made require throw IllegalArgumentException.
                initAction(action.category.hashCode())
        }
    }

    override fun open(component: AppComponent, view: View?,
                      parentInfo: AppItem?, options: Bundle?) {
        val action = action
        if (action == null) {
            // Shortcut items are passed to Sesame to launch instead of being started as an intent
            // here.
            component.sesame.launchShortcut(shortcut)
            return
        }

                // addCategory changes the action's own intent, and setFlags replaces any flags it
                // already held.
                component.launcher.startActivity(action.intent
                        .addCategory(Intent.CATEGORY_LAUNCHER)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED))

    }

    override fun needsRefresh() = false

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

        fun initAction(shortcutId: Int) {

                // A missing action or a null label is bound as an empty label.
                bindItem(
                        shortcutId,
                        action?.label ?: "",
                        "#",
                        null,
                        0,
                        ScrollbarModel.defaultSpec,
                        0,
                        0
                )

        }

    fun getShortcut(): SesameShortcut {
        return shortcut
    }

    override fun loadIcon(): Drawable? {
        val action = action
        if (action != null) {
            return ShortcutIconResolver.resolveIcon(
                launcher,
                action.category,
                shortcut.packageName
            )
        }
        // A quickSearch shortcut with no package name or no stored icon bytes falls through to the
        // shortcut's own icon data below.
        when (shortcut.type) {
            "suggestion" -> return SesameDrawable(context)
            "quickSearch" -> {
                shortcut.packageName?.let { packageName ->
                    val activity = shortcut.componentName?.let {
                        // Only the class name is kept; an unparsable string gives null, which
                        // makes the first lookup identical to the fallback.
                        ComponentName.unflattenFromString(it)?.className
                    }

                    // Fall back to the app-wide icon when the component has none
                    val iconBytes = launcher.database.appDao.getIconBytes(packageName, activity, launcher.userManager.ioContext)
                            ?: launcher.database.appDao.getIconBytes(packageName, null, launcher.userManager.ioContext)
                    if (iconBytes != null) {
                        return CachedIcon.decodeIcon(iconBytes)
                    }
                }
            }
        }

        // Otherwise resolve the icon from the shortcut's own icon data
        return ShortcutIconResolver.getShortcutIcon(launcher, shortcut.iconUri, shortcut.plainLabel, shortcut.packageName)
    }

    fun getFilteredActions(): List<ShortcutAction> {
        // Keeps the sms, email and call actions in the shortcut's order and drops every other
        // category.
        return shortcut.actions.filter {
            it.category == "sms" ||
            it.category == "email" ||
            it.category == "call"
        }
    }
}

/** The index half of a record. */
private val PackedIntPair.x: Int get() = getX()

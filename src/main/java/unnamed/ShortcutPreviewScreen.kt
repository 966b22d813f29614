/*
 * Builds the list for the add-shortcut screen. On Dispatchers.Default it reads the shortcut
 * configs and groups them by PackageUserKey into AppShortcutGroup objects. Configs whose package
 * lookup fails are dropped. The groups are then ordered by label and flattened into a
 * SectionedItemList: a scrollbar row, then each app's row followed by its shortcut rows. Pressing
 * back dispatches LAUNCH_SETTINGS and reports the press as handled.
 */
package unnamed

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.scrollbar.SectionedItemList
import dralalio.launcher.util.PackageUserKey
import unnamed.LabelFormatter as ShortcutLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ShortcutPreviewScreen(appComponent: AppComponent) : BaseScreen(appComponent, ScreenType.SHORTCUT_PREVIEW) {
    override val title: CharSequence = context.getText(R.string.pref_add_shortcut)
    val shortcutsHolder = ShortcutLoader(appComponent)
    val packageManager: PackageManager = appComponent.context.packageManager

    override fun handleBackPressed(): Boolean {
        ActionDispatcher.dispatch(core.appContext, ActionType.LAUNCH_SETTINGS)
        return true
    }

    inner class AppShortcutGroup(
        key: PackageUserKey,
        private val applicationInfo: ApplicationInfo,
    ) {
        private val loader = AppLoader(core, packageManager, applicationInfo, shortcutsHolder)
        val label = loader.getLabel()

        private val shortcuts = ArrayList<ItemInfo2>(8)

        /**
         * The list is rebuilt on each read: the loader's app row comes first, then one row per
         * stored shortcut. For example, three shortcuts give four items.
         */
        val items: List<AppItem>
            get() {
                val items = ArrayList<AppItem>(shortcuts.size + 1)
                items.add(loader)
                for (shortcut in shortcuts) {
                    items.add(ShortcutItem(core, shortcut, loader.iconPath))
                }
                return items
            }

        /**
         * Shortcuts beyond shortcutItemLimit are dropped without notice; with the limit of 8, a
         * ninth call leaves the list unchanged.
         */
        fun addShortcut(shortcut: ItemInfo2) {
            if (shortcuts.size < shortcutItemLimit) {
                shortcuts.add(shortcut)
            }
        }
    }

    override suspend fun updateHSIListAndScrollbarAsync() {
        val sectionFactory = withContext(Dispatchers.Default) {
            val apps = HashMap<PackageUserKey, AppShortcutGroup>()
            val models = core.saveSystem.getShortcutConfigs(null)
            for (model in models) {
                val userKey = model.utils
                // Groups are cached per key, so the package lookup runs once per app rather than
                // once per shortcut.
                var app = apps[userKey]
                if (app == null) {
                    try {
                        val applicationInfo =
                            packageManager.getApplicationInfo(
                                userKey.packageName,
                                PackageManager.GET_META_DATA
                            )
                        // If the package is not found, app stays null and the safe call below
                        // skips this config. Nothing is cached, so a later config with the same
                        // key retries the lookup.
                        app = AppShortcutGroup(userKey, applicationInfo)
                        apps[userKey] = app
                    } catch (e: PackageManager.NameNotFoundException) { /* app not installed, ignore */
                    }
                }
                app?.addShortcut(model)
            }

            val items = SectionedItemList(core, 30)
            // The scrollbar row is added first, ahead of every app group.
            items.addSection(ScrollbarRow(core, core.layoutMetrics.cellAreaPadding))
            for (app in apps.values.sortedBy { it.label }) for (item in app.items) items.addItem(item)
            items
        }

        // These are assigned after withContext returns, so the screen's fields are set on the
        // calling context, not on the background dispatcher.
        this.items = sectionFactory.getItems()
        this.sectionList = sectionFactory.getSectionList()
    }

    companion object {
        private const val shortcutItemLimit = 8
    }
}

/** A row before the sections: the list's top row. */
private fun SectionedItemList.addSection(row: AppItem) = addItem(row)

private fun SectionedItemList.getItems() = items

private fun SectionedItemList.getSectionList() = sectionList

/**
 * The row of [shortcut] under the header of its app on the shortcut preview screen; [iconPath], the
 * app's package, is the one the shortcut's icon is tinted for ([ItemInfo2.iconPath]).
 */
private fun ShortcutItem(core: AppComponent, shortcut: ItemInfo2, iconPath: String): AppItem =
    BaseScrollbarItem(core, 9, shortcut)

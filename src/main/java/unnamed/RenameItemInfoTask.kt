/*
 * Renames an app or shortcut item. Building the object at once starts a coroutine on the launcher
 * that does the database work on Dispatchers.IO and then applies the resulting ModelWriter on the
 * launcher's own context. renameItem picks the DAO by item type, sets the override or custom
 * label, saves the row and queues one update. The companion's resolveTitle reads the current label
 * along the same two paths.
 */
package unnamed

import dralalio.launcher.core.AppComponent
import dralalio.launcher.savesystem.AppItemFactory
import dralalio.launcher.savesystem.ShortcutItemFactory
import dralalio.launcher.util.SwitchCaseException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Stores a new label for an app or shortcut item in the database
 * and hands the change to a [ModelWriter].
 */
class RenameItemInfoTask(
    private val launcher: AppComponent,
    private val item: ItemInfo2,
    private val newTitle: String?
) {

    /**
     * Nothing else needs to be called after construction; write() runs only after the IO block has
     * returned its writer.
     */
    init {
        launcher.launch {
            val writer = withContext(Dispatchers.IO) {
                renameItem()
            }
            writer.write()
        }
    }

    /**
     * Queries the database on the calling thread, so it belongs off the main thread, as in init.
     * The writer holds at most one update and stays empty if the row or activity info is missing
     * or saving throws.
     */
    fun renameItem(): ModelWriter {
        val writer = ModelWriter(launcher)
        // Any other item type throws SwitchCaseException; nothing here catches it, so it ends the
        // coroutine started in init.
        when (item) {
            is ShortcutInfo2 -> {

                val appDao = launcher.database.appDao()
                val appItemFactory = AppItemFactory(launcher)
                val appEntity = appDao.findByKey(item.itemData.key)
                if (appEntity != null) {
                    val info = launcher.saveSystem.findActivityInfo(item.componentName)
                    if (info != null) {
                        // newTitle, which may be null, is passed on unchanged.
                        appItemFactory.setLabelOverride(info, appEntity, newTitle)
                        try {
                            appDao.update(appEntity)
                            writer.add(ModelWriter.AppUpdate(item, appEntity), true)
                        } catch (e: Exception) {
                            ErrorReporter.logExceptionDetails(e)
                        }
                    }
                }
            }
            is ShortcutItem -> {
                val shortcutDao = launcher.database.shortcutDao()
                // Unlike the app branch, the lookup is also inside try, so a failing query is
                // logged instead of thrown.
                try {
                    val shortcut = shortcutDao.findByKey(item.itemData.key)
                    if (shortcut != null) {
                        ShortcutItemFactory.setCustomLabel(shortcut, LabelFormatter(launcher), newTitle)
                        shortcutDao.update(shortcut)
                        writer.add(ModelWriter.ShortcutUpdate(item, shortcut), true)
                    }
                } catch (e: Exception) {
                    ErrorReporter.logExceptionDetails(e)
                }
            }
            else -> throw SwitchCaseException(item.toString())
        }
        return writer
    }

    companion object {

        /**
         * Returns the label a rename would replace. It calls error() when the activity info, its
         * label or the shortcut row is missing, and it queries the database on the calling thread.
         */
        fun resolveTitle(launcher: AppComponent, item: ItemInfo): String? {
            val labelText = when (item) {
                is ShortcutInfo2 -> {
                    launcher.saveSystem.findActivityInfo(item.componentName)?.label?.toString()
                            ?: error("App label null")
                }
                is ShortcutItem -> {
                    val shortcut = launcher.database.shortcutDao().findByKey(item.itemData.key)
                           ?: error("Shortcut entity null")
                    // A custom label takes precedence over the stored one; the result is null only
                    // when both are null.
                    shortcut.customLabel ?: shortcut.label
                }
                else -> throw SwitchCaseException(item.toString())
            }
            return labelText
        }
    }
}

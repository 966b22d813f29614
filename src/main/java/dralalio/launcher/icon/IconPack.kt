/*
 * Saves a custom icon for a launcher item, orders icon packs by label, opens a store search for
 * icon packs, and tints a drawable from a theme attribute. setCustomIconInBackground does its
 * database reads and writes on the IO dispatcher, collects the resulting model changes in one
 * ModelWriter, and commits that writer once it is back on the caller's context. The nested classes
 * are function objects meant to be passed as callbacks, one taking a dialog and one taking a
 * TypedArray.
 */
package dralalio.launcher.icon

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.net.Uri
import com.afollestad.materialdialogs.MaterialDialog
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.savesystem.AppItemFactory
import dralalio.launcher.savesystem.SaveSystem
import dralalio.launcher.util.SwitchCaseException
import dralalio.launcher.util.reportErrorWithContext
import dralalio.launcher.util.tintDrawable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.ItemInfo2
import unnamed.ShortcutInfo2
import unnamed.ShortcutItem
import unnamed.ErrorReporter
import unnamed.ModelWriter

class IconPack {


    /**
     * Picks the DAO by the item's runtime type, loads the saved record by the item's id, stores
     * the icon on it, writes it back, and queues a matching update on the writer.
     */
    private suspend fun setCustomIconInBackground(shortcut: ItemInfo2, drawable: Drawable?) {
        val updateBuilder = withContext(Dispatchers.IO) {
            val updateBuilder = ModelWriter(core)

            // Any other item type throws SwitchCaseException, which leaves withContext, so commit
            // is skipped.
            when (shortcut) {
                is ShortcutInfo2 -> {
                    val appDao = core.database().appDao()
                    val appItemFactory = AppItemFactory(core)

                    // With no launcher activity for the component, the writer is returned with no
                    // updates added.
                    val launcherActivityInfo = core.packageManager.getLauncherActivity(shortcut.component) ?: return@withContext updateBuilder
                    try {
                        val pref = appDao.findByKey(shortcut.itemData.id)
                        // Nothing is changed when no record is stored for this id.
                        if (pref != null) {
                            appItemFactory.loadIcon(launcherActivityInfo, pref, drawable)
                            appDao.update(pref)
                            updateBuilder.addUpdate(ModelWriter.AppUpdate(shortcut, pref), false)
                        }
                    } catch (e: Exception) {
                        // Errors are reported rather than rethrown, so the writer is still
                        // returned and committed.
                        e.reportErrorWithContext()
                    }
                }
                is ShortcutItem -> {
                    val shortcutDao = core.database().shortcutDao()

                    val key = shortcut.utils
                    try {
                        val pref = shortcutDao.findByKey(shortcut.itemData.id)
                        if (pref != null) {
                            // A null drawable passes a null bitmap to setCustomIcon, and the
                            // bitmap is built for the item's user.
                            SaveSystem.setCustomIcon(pref, drawable?.let { core.iconCache.createIconBitmap(it, key.user) })
                            shortcutDao.update(pref)
                            updateBuilder.addUpdate(ModelWriter.ShortcutUpdate(shortcut, pref), false)
                        }
                    } catch (e: Exception) {
                        e.reportErrorWithContext()
                    }
                }
                else -> throw SwitchCaseException(shortcut.toString())
            }

            updateBuilder
        }

        // commit runs back on the calling context, after the IO work is done
        updateBuilder.commit()
    }


    object IconNameComparator : Comparator<IconPackInfo> {
        override fun compare(lhs: IconPackInfo, rhs: IconPackInfo): Int {
            // Uses String.compareTo, which is case-sensitive, so "Zeta" sorts before "alpha".
            return lhs.label.compareTo(rhs.label)
        }
    }

    class OpenIconPackStore(private val component: AppComponent, private val activity: Activity) :
        (MaterialDialog) -> Unit {
        override fun invoke(dialog: MaterialDialog) {
            val title = component.context.getString(R.string.pref_icon_pack)
            try {
                // Tries the market scheme first, falls back to the web store URL, and shows an
                // error only when neither can be opened.
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=$title&c=apps")))
            } catch (anfe: ActivityNotFoundException) {
                try {
                    activity.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/search?q=$title&c=apps")
                        )
                    )
                } catch (anfe: ActivityNotFoundException) {
                    ErrorReporter.showUnknownError(component.context)
                }
            }
        }
    }

    class ThemeColorApplier(private val drawable: Drawable) : (TypedArray) -> Unit {
        override fun invoke(a: TypedArray) {
            // Reads the color at index 0, which is 0 when the attribute is missing.
            val color = a.getColor(0, 0)
            drawable.tintDrawable(color)
        }
    }
}

/*
 * Builds a text report of item usage off the main thread, then shows it in a dialog that can share
 * it. Items are split by usage level: above the most-used threshold is "often", nonzero is
 * "occasionally", zero is "rarely". The report lists every nonzero item in ItemOrderComparator
 * order.
 */
package dralalio.launcher.util

import android.app.Activity
import com.afollestad.materialdialogs.MaterialDialog
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.ItemInfo2
import unnamed.index

class UsageDumpDialogSuspend(
    private val appComponent: AppComponent,
    private val activity: Activity,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Only the report text is built on the IO dispatcher; the dialog is created back on the
        // caller's context.
        val dump = withContext(Dispatchers.IO) {
            val allItems = appComponent.itemStore.all
            // Items with usage 0 are dropped here and counted as "rarely" below.
            val filtered = allItems.filter { it.usageCount() != 0 }
            val sorted = filtered.sortedWith(ItemOrderComparator())

            val usageThreshold = appComponent.configLoader.homeScreen().mostUsedManager.oftenUsedThreshold
            // The comparison is strict: with threshold 5, an item at 5 counts as occasional, not
            // often.
            val usedOften = sorted.count { it.usageCount() > usageThreshold }
            val usedLessOften = sorted.size - usedOften
            // Example: 10 items, 4 nonzero, 1 above the threshold gives often 1, occasionally 3,
            // rarely 6.
            val usedRarely = allItems.size - sorted.size

            val usedAnYApps =
                "Number of ... used apps: \noften: $usedOften \noccasionally: $usedLessOften" +
                    "\nrarely: $usedRarely"
            val unusedThreshold = "\n\nAt least occasionally used (usage > $usageThreshold " +
                "means often used):\n"
            usedAnYApps + unusedThreshold + sorted.joinToString(
                separator = "\n",
                transform = ItemLabelFormatter
            )
        }

        val title = activity.getString(R.string.dialog_debug_dump_usage)

        MaterialDialog(activity).apply {
            title(null, title)
            message(null, dump)
            // Sharing sends the same dump text and uses the title for both title arguments.
            positiveButton(R.string.dialog_debug_button_share) {
                ShareUtils.share(activity, dump, title, title)
            }
            negativeButton(android.R.string.cancel)
        }.show()
    }
}

/** How much the item is used: the usage level the ranking task sets, see [index]. */
private fun ItemInfo2.usageCount(): Int = index

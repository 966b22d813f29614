/*
 * Handles text submitted in a MaterialDialog by starting a coroutine in provider.appComponent that
 * searches addresses on the IO dispatcher. It then rewrites the message and item list of the
 * dialog given to the constructor. Tapping an item dismisses that dialog and hands the matching
 * address to provider.applyAddress.
 */
package dralalio.launcher.weather

import android.app.Activity
import com.afollestad.materialdialogs.MaterialDialog
import dralalio.launcher.R
import dralalio.launcher.util.firstAddressLine
import com.afollestad.materialdialogs.list.listItems
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class LocationSearchLauncher(
    private val dialog: MaterialDialog,
    private val provider: WeatherProvider,
    activity: Activity,
) : (MaterialDialog, CharSequence) -> Unit {
    override fun invoke(dialog: MaterialDialog, input: CharSequence) {
        provider.appComponent.launch {
            val results = withContext(Dispatchers.IO) { provider.searchAddresses(input.toString()) }
            // A null result is shown as the no-network message, and the list from any earlier
            // search stays as it was.
            if (results == null) {
                this@LocationSearchLauncher.dialog.message(R.string.error_no_network)
                return@launch
            }

            // List the found addresses in the same dialog
            val displayLabels = results.map { it.firstAddressLine().toString() }
            if (displayLabels.isEmpty()) {
                this@LocationSearchLauncher.dialog.message(R.string.dialog_weather_location_no_results)
            } else {
                // Clears an earlier error or no-results message once matches exist.
                this@LocationSearchLauncher.dialog.message(text = "")
            }

            // Each search replaces the whole list, so an empty result also clears older entries;
            // with waitForPositiveButton false a tap takes effect at once.
            this@LocationSearchLauncher.dialog.listItems(items = displayLabels, waitForPositiveButton = false) { _, idx, _ ->
                this@LocationSearchLauncher.dialog.dismiss()
                // idx lines up with results because displayLabels was mapped one-to-one from it,
                // in the same order.
                provider.applyAddress(results[idx])
            }
        }
    }
}

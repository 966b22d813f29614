/*
 * Dialog callback that first dismisses the dialog stored at construction, then has the weather
 * provider start a new weather fetch.
 */
package dralalio.launcher.weather

import android.app.Activity
import com.afollestad.materialdialogs.MaterialDialog


internal class DismissAndConnect(
        private val dialog: MaterialDialog,
        private val provider: WeatherProvider,
        private val activity: Activity
) : (MaterialDialog) -> Unit {

    override fun invoke(unit: MaterialDialog) {
        dialog.dismiss()
        provider.fetchWeather()
    }
}

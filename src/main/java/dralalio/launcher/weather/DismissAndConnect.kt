package dralalio.launcher.weather

import android.app.Activity

import unnamed.AlertDialogBuilder

internal class DismissAndConnect(
        private val dialog: AlertDialogBuilder,
        private val provider: WeatherProvider,
        private val activity: Activity
) : (AlertDialogBuilder) -> Unit {

    override fun invoke(unit: AlertDialogBuilder) {
        dialog.dismiss()
        provider.getHourlyPoints()
    }
}

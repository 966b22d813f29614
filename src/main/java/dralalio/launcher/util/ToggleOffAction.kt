package dralalio.launcher.util

import android.app.Activity
import unnamed.AlertDialogBuilder
import unnamed.EventLogger

internal class ToggleOffAction(activity: Activity, enabled: Boolean, private val eventLogger: EventLogger) : (AlertDialogBuilder) -> Unit {
  override fun invoke(dialog: AlertDialogBuilder) {
    eventLogger.setAnalyticsEnabled(false)
  }
}

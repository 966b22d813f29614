package dralalio.launcher.util

import android.app.Activity
import unnamed.AlertDialogBuilder
import unnamed.EventLogger

internal class ToggleOnAction(activity: Activity, enabled: Boolean, private val eventLogger: EventLogger) : (AlertDialogBuilder) -> Unit {
  override fun invoke(dialog: AlertDialogBuilder) {
    eventLogger.setAnalyticsEnabled(true)
  }
}

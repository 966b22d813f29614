/*
 * Dialog callback that, when invoked with any dialog, turns analytics collection on through the
 * given EventLogger.
 */
package dralalio.launcher.util

import android.app.Activity
import com.afollestad.materialdialogs.MaterialDialog
import unnamed.EventLogger

internal class ToggleOnAction(activity: Activity, enabled: Boolean, private val eventLogger: EventLogger) : (MaterialDialog) -> Unit {
  override fun invoke(dialog: MaterialDialog) {
    eventLogger.setAnalyticsEnabled(true)
  }
}

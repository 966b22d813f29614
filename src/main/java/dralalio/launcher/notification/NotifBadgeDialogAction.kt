package dralalio.launcher.notification

import android.app.Activity

import com.afollestad.materialdialogs.MaterialDialog
import dralalio.launcher.core.AppComponent


// Badging dialog, positive button: opens the badge settings and records the choice.
class NotifBadgeDialogAction(
    private val activity: Activity,
    private val appComponent: AppComponent,
    notificationDots: NotificationDotsController
) : (MaterialDialog) -> Unit by { dialog ->
    NotificationDotsController.openBadgingSettings(activity)
    appComponent.analytics.logEvent("notif_badging_dialog_positive")
}

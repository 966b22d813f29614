package dralalio.launcher.notification

import android.app.Activity

import com.afollestad.materialdialogs.MaterialDialog
import dralalio.launcher.core.AppComponent


// Shows the access cancellation dialog.
class NotifBadgeSetupAction(
    private val activity: Activity,
    private val notificationDots: NotificationDotsController,
    private val appComponent: AppComponent
) : (MaterialDialog) -> Unit by { dialog ->
    NotificationDialogs.showAccessCancellationDialogIfEnabled(notificationDots, appComponent, activity)
}

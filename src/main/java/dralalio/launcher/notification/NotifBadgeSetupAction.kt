package dralalio.launcher.notification

import android.app.Activity

import dralalio.launcher.core.AppComponent

import unnamed.AlertDialogBuilder

// Shows the access cancellation dialog.
class NotifBadgeSetupAction(
    private val activity: Activity,
    private val notificationDots: NotificationDotsController,
    private val appComponent: AppComponent
) : (AlertDialogBuilder) -> Unit by { dialog ->
    NotificationDialogs.showAccessCancellationDialogIfEnabled(notificationDots, appComponent, activity)
}

package dralalio.launcher.notification

import dralalio.launcher.core.AppComponent

import unnamed.AlertDialogBuilder

// Asks the page manager to rebind.
class NotifSettingsOpenAction(
    private val appComponent: AppComponent,
    notificationDots: NotificationDotsController
) : (AlertDialogBuilder) -> Unit by { dialog ->
    notificationDots.scheduleRebind()
}

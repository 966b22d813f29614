package dralalio.launcher.notification

import com.afollestad.materialdialogs.MaterialDialog
import dralalio.launcher.core.AppComponent


// Asks the page manager to rebind.
class NotifSettingsOpenAction(
    private val appComponent: AppComponent,
    notificationDots: NotificationDotsController
) : (MaterialDialog) -> Unit by { dialog ->
    notificationDots.scheduleRebind()
}

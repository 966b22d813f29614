package dralalio.launcher.notification

import android.app.Activity

import com.afollestad.materialdialogs.MaterialDialog
import dralalio.launcher.core.AppComponent


// "Enable" path: turns dots on and requests notification access.
class NotifEnableDotsAction(
    private val activity: Activity,
    private val notificationDots: NotificationDotsController,
    private val appComponent: AppComponent
) : (MaterialDialog) -> Unit by { dialog ->
    notificationDots.setNotificationDotsEnabled(true)
    NotificationDotsController.openNotificationListenerSettings(activity)
    appComponent.analytics.logNotifDialogChoice(true)
}

/** The missing-access dialog's "change settings" button runs the same action. */
typealias OpenNotificationSettingsAction = NotifEnableDotsAction

/*
 * Handles the dialog's disable choice. It switches notification dots off, passes each of the three
 * notification prompt types to the home screen's prompt scheduler through updateItem, and then
 * logs the negative choice to analytics.
 */
package dralalio.launcher.notification

import com.afollestad.materialdialogs.MaterialDialog
import dralalio.launcher.core.AppComponent

import unnamed.PromptType

// "Disable" path: turns dots off and clears the notification prompts.
class DotsDisableAction(
    private val appComponent: AppComponent,
    private val notificationDots: NotificationDotsController
) : (MaterialDialog) -> Unit by { dialog ->
    notificationDots.setNotificationDotsEnabled(false)
    /**
     * The scheduler is looked up once and reused for all three prompt updates.
     */
    val scheduler = appComponent.configLoader.homeScreen().promptScheduler
    scheduler.updateItem(PromptType.NOTIF_NO_PERMISSION)
    scheduler.updateItem(PromptType.NOTIF_ENABLE_DOTS)
    scheduler.updateItem(PromptType.NOTIF_LISTENER_BROKEN)
    appComponent.analytics.logNotifDialogChoice(false)
}

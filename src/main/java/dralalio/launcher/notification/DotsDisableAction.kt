package dralalio.launcher.notification

import dralalio.launcher.core.AppComponent

import unnamed.AlertDialogBuilder
import unnamed.PromptType

// "Disable" path: turns dots off and clears the notification prompts.
class DotsDisableAction(
    private val appComponent: AppComponent,
    private val notificationDots: NotificationDotsController
) : (AlertDialogBuilder) -> Unit by { dialog ->
    notificationDots.setNotificationDotsEnabled(false)
    val scheduler = appComponent.configLoader.getSettingsStore().promptScheduler()
    scheduler.updateItem(PromptType.NOTIF_NO_PERMISSION)
    scheduler.updateItem(PromptType.NOTIF_ENABLE_DOTS)
    scheduler.updateItem(PromptType.NOTIF_LISTENER_BROKEN)
    appComponent.pageManager.logNotifDialogChoice(false)
}

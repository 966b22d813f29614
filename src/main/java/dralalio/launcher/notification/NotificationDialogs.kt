/*
 * Builds and shows MaterialDialog prompts about notification access, notification dots, broken
 * notification delivery and the notification debug log. Each function takes the controller,
 * AppComponent and Activity, builds its dialog on that Activity and passes the buttons to action
 * objects built from the same values. Cancelling the dots prompt or the access prompt leads into
 * showAccessCancellationDialogIfEnabled, which appears only while the controller reports dots
 * enabled. The broken-notifications dialog takes its link from the private ManufacturerLinks
 * helper, which picks it by device manufacturer. The object holds no state of its own, so the
 * functions can be called in any order.
 */
package dralalio.launcher.notification

import android.app.Activity
import android.content.Context
import android.os.Build
import com.afollestad.materialdialogs.MaterialDialog
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.util.TextExporter
import dralalio.launcher.util.UrlLauncher
import java.util.Locale
import unnamed.ArrayConverter
import unnamed.ErrorReporter

object NotificationDialogs {
    /**
     * Asks whether the user still wants to cancel notification access, if notification dots are enabled.
     */
    fun showAccessCancellationDialogIfEnabled(controller: NotificationDotsController, appComponent: AppComponent, activity: Activity) {
        // When dots are already off there is nothing left to confirm, so no dialog is shown and
        // the call does nothing.
        if (controller.isNotificationDotsEnabled()) {
            MaterialDialog(activity).apply {
                title(R.string.notification_access_cancellation_title)
                message(R.string.notification_access_cancellation_text)
                // The null text argument leaves each button labelled with its string resource; the
                // click is handled by the action object.
                positiveButton(R.string.notification_access_cancellation_negative, null, NotifSettingsOpenAction(appComponent, controller))
                negativeButton(R.string.notification_access_cancellation_positive, null, DotsDisableAction(appComponent, controller))
            }.show()
        }
    }

    /**
     * Shows dialog that points the user to dontkillmyapp.com for broken notifications.
     */
    fun showNotificationsBrokenDialog(controller: NotificationDotsController, appComponent: AppComponent, activity: Activity) {
        val alert = MaterialDialog(activity)
        alert.title(R.string.dialog_notifications_broken_title)
        // The same URL is used for the link in the message, the link-tap handler and the positive
        // button, so all three open the same page.
        val url = ManufacturerLinks.getManufacturerUrl(activity)
        // The message is HTML: the explanation, a line break, the link sentence built around an
        // anchor tag and the app name, then the restart hint in parentheses.
        val message = "${activity.getString(R.string.dialog_notifications_broken_text_explanation)}<br>" +
                activity.getString(R.string.dialog_notifications_broken_text_link,
                        "<a href=\"$url\">dontkillmyapp.com</a>",
                        activity.getString(R.string.app_name_untranslated_no_debug_tag)) +
                "<br>" +
                "(${activity.getString(R.string.dialog_notifications_broken_text_restart)})"
        // Tapping the link inside the message opens the URL and then closes the dialog.
        alert.message(text = message) {
            html { UrlLauncher.executeUrl(alert.context, url); alert.dismiss() }
        }
        alert.positiveButton(R.string.dialog_notifications_broken_button_link, null, NotifPostAction(alert, url))
        alert.negativeButton(android.R.string.cancel, null, NotifBadgeSetupAction(activity, controller, appComponent))
        alert.show()
    }

    /**
     * Shows a dialog asking the user to enable notification dots in the settings.
     */
    fun showEnableDotsDialog(controller: NotificationDotsController, appComponent: AppComponent, activity: Activity) {
        MaterialDialog(activity).apply {
            title(R.string.notification_dots_enable_title_short)
            message(R.string.notification_dots_enable_text)
            positiveButton(R.string.title_change_settings, null, NotifBadgeDialogAction(activity, appComponent, controller))
            // Cancelling leads into the cancellation question, which shows only if dots are still
            // enabled.
            negativeButton(android.R.string.cancel) { showAccessCancellationDialogIfEnabled(controller, appComponent, activity) }
        }.show()
    }

    /**
     * Shows a warning dialog informing user that launcher does not have Notification Access permission.
     */
    fun showMissingAccessDialog(controller: NotificationDotsController, appComponent: AppComponent, activity: Activity) {
        MaterialDialog(activity).apply {
            title(R.string.title_missing_notification_access)
            icon(R.mipmap.ic_launcher)
            val appName = activity.getText(R.string.app_name_untranslated)
            // The app name is placed into the explanation first, and that explanation and the note
            // are then placed into the outer text template.
            val text = activity.getString(R.string.notification_access_explanation, appName)
            val notice = activity.getString(R.string.notification_access_note)
            message(text = activity.getString(R.string.notification_access_text, text, notice))
            positiveButton(R.string.title_change_settings, null, OpenNotificationSettingsAction(activity, controller, appComponent))
            // Cancelling leads into the same cancellation question as the dots prompt.
            negativeButton(android.R.string.cancel) { showAccessCancellationDialogIfEnabled(controller, appComponent, activity) }
        }.show()
    }

    /** The notification access prompt's dialog: access is missing, see [showMissingAccessDialog]. */
    fun showAccessCancellationDialog(controller: NotificationDotsController, appComponent: AppComponent, activity: Activity) =
            showMissingAccessDialog(controller, appComponent, activity)

    /** The notification dots prompt's dialog: dots are off in the system, see [showEnableDotsDialog]. */
    fun showNotificationDotsDialog(controller: NotificationDotsController, appComponent: AppComponent, activity: Activity) =
            showEnableDotsDialog(controller, appComponent, activity)

    /**
     * Shows the notification debug log in a dialog, or reports an error if there is none.
     */
    fun showNotificationLogDialog(appComponent: AppComponent, activity: Activity) {
        // getDebugLog can return null, which picks the error branch below.
        val builder = appComponent.notificationManager.getDebugLog()
        if (builder != null) {
            // The log is turned into a string once, so the dialog and the export use the same
            // content.
            val content = builder.toString()
            MaterialDialog(activity).apply {
                title(R.string.dialog_notif_log_title)
                message(text = content)
                positiveButton(R.string.dialog_notif_log_button_positive) { TextExporter.export(activity, content) }
                negativeButton(android.R.string.cancel)
            }.show()
        } else {
            // Uses the application component's context rather than the activity.
            ErrorReporter.showUnknownError(appComponent.context)
        }
    }

    /**
     * Manufacturer-Links for detected manufacturer.
     */
    private object ManufacturerLinks {
        private val BASE_URL: String  = "https://dontkillmyapp.com"

        /**
         * Entries are lowercase so they can be compared with the lowercased manufacturer name.
         */
        private val MANUFACTURER_URL_MAP: Array<String>  = arrayOf(
                "huawei", "samsung", "oneplus", "xiaomi", "meizu", "asus",
                "wiko", "lenovo", "oppo", "nokia", "sony", "google", "htc")

        /**
         * Returns the dontkillmyapp.com page for <code>Build.MANUFACTURER</code>, or the general page for unlisted ones.
         */
        fun getManufacturerUrl(context: Context): String {
            // Locale.ROOT keeps the lowercasing the same whatever the device language is.
            val manufacturer = Build.MANUFACTURER.toLowerCase(Locale.ROOT)
            val supported = ArrayConverter.contains(MANUFACTURER_URL_MAP, manufacturer)
            val addonKey = if (supported) manufacturer else "general"
            return "$BASE_URL/$addonKey"
        }
    }

}

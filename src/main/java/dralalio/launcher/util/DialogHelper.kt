/*
 * Builds and immediately shows MaterialDialog prompts on a given activity: analytics consent,
 * favorites count warnings, a long-press tutorial, feedback mail, and the widgets changelog. Most
 * methods set a title, a message and buttons, then call show(), handing the button behavior to
 * action objects built from the activity, the AppComponent or the EventLogger. runFavoriteAction
 * is the exception: it starts a coroutine on the component instead of building a dialog here.
 */
package dralalio.launcher.util

import android.app.Activity
import com.afollestad.materialdialogs.MaterialDialog
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.ui.HomeActivity
import kotlinx.coroutines.launch
import unnamed.EventLogger

object DialogHelper {
    fun showAnalyticsDialog(logger: EventLogger, activity: Activity, enabled: Boolean) {
        MaterialDialog(activity).apply {
            title(R.string.pref_analytics)
            // Passing null as the resource id and a runtime string fills the concatenation format
            // with the beta notice and the main analytics text.
            message(
                null,
                activity.getString(
                    R.string.dialog_analytics_concatenation,
                    activity.getString(R.string.dialog_analytics_beta_info),
                    activity.getString(R.string.dialog_analytics_text),
                )
            )
            // Both button labels follow the current enabled flag. The toggle actions receive the
            // same flag, so each button can act relative to the present state.
            positiveButton(
                if (enabled) R.string.dialog_analytics_enabled_positive else R.string.dialog_analytics_disabled_positive,
                null,
                ToggleOnAction(activity, enabled, logger),
            )
            negativeButton(
                if (enabled) R.string.dialog_analytics_enabled_negative else R.string.dialog_analytics_disabled_negative,
                null,
                ToggleOffAction(activity, enabled, logger),
            )
            show()
        }
    }

    fun showTooManyFavoritesDialog(component: AppComponent, activity: Activity) {
        MaterialDialog(activity).apply {
            title(R.string.dialog_too_many_favorites_title)
            // The same count selects the plural form and fills the format argument, so the chosen
            // wording and the displayed number always agree.
            message(null, activity.resources.getQuantityString(R.plurals.add_favorites_recommendation_count, 8, 8))
            positiveButton(R.string.dialog_too_many_favorites_positive)
            // Only the negative button carries an action; the positive button just dismisses.
            negativeButton(
                R.string.dialog_too_many_favorites_negative,
                null,
                CacheFlushAction(activity, component)
            )
            show()
        }
    }

    fun showNoFavoritesDialog(component: AppComponent, activity: Activity) {
        MaterialDialog(activity).apply {
            title(R.string.dialog_no_favorites_title)
            message(R.string.add_to_favorites_explanation)
            positiveButton(R.string.dialog_no_favorites_positive)
            // Declining here runs CacheResetAction on the component, while the positive button
            // only closes the dialog.
            negativeButton(
                R.string.dialog_no_favorites_negative,
                null,
                CacheResetAction(component)
            )
            show()
        }
    }

    fun runFavoriteAction(component: AppComponent, activity: Activity) {
        // Uses the component as the coroutine scope, so this returns at once and
        // UsageDumpDialogSuspend runs later.
        component.launch(block = UsageDumpDialogSuspend(component, activity))
    }

    fun showLongPressTutorial(activity: Activity) {
        MaterialDialog(activity).apply {
            title(R.string.tutorial_dialog_long_press_title)
            message(R.string.tutorial_dialog_long_press_text)
            positiveButton(R.string.tutorial_dialog_long_press_positive)
            show()
        }
    }

    fun showMailFeedbackDialog(component: AppComponent, activity: Activity) {
        MaterialDialog(activity).run {
            title(R.string.pref_mail)
            message(R.string.dialog_mail_text)
            // The mail is sent with the dialog's own context, and the "pref_feedback" event is
            // logged afterwards.
            positiveButton(R.string.dialog_mail_positive) {
                MailSender.send(context)
                component.analytics.logEvent("pref_feedback")
            }
            negativeButton(android.R.string.cancel)
            show()
        }
    }

    fun sendFeedbackMail(component: AppComponent, activity: Activity) = showMailFeedbackDialog(component, activity)

    fun showWidgetsChangelogDialog(component: AppComponent, activity: HomeActivity) {
        MaterialDialog(activity).run {
            title(R.string.changelog_widgets_title)
            // After a blank line, the message appends a settings path built from three titles
            // joined with " > ".
            message(
                null,
                activity.getString(R.string.changelog_widgets_text) + "\n\n" +
                        activity.getString(R.string.pref_title) +
                        " > " + activity.getString(R.string.pref_category_features) +
                        " > " + activity.getString(R.string.pref_favorites_widget)
            )
            positiveButton(R.string.changelog_button_open_settings, null, ChangelogSeenAction(activity, component))
            negativeButton(android.R.string.cancel, null, ChangelogDismissAction(activity, component))
            // With cancelling disabled, back presses and outside taps do nothing, so the dialog
            // closes only through one of the two changelog actions.
            cancelable(false)
            show()
        }
    }
}

/** Writes the feedback mail. */
typealias MailSender = EmailHelper

/** The changelog dialog's cancel button records the changelog as seen, like its settings button. */
internal typealias ChangelogDismissAction = ChangelogAction

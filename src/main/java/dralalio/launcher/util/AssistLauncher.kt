/*
 * Opens search and assistant screens of the Google search app by explicit intent. Each of the
 * three methods builds its intent, starts it, and reports failures to the user instead of
 * throwing. A missing or rejected activity gives the "not available" error, and any other
 * exception is shown and logged.
 */
package dralalio.launcher.util

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import unnamed.ErrorReporter

object AssistLauncher {
    fun launchGoogleSearch(context: Context) {
        // The component is named explicitly. NEW_TASK lets a non-activity context start it, and
        // RESET_TASK_IF_NEEDED brings an existing task back to its launch state.
        val intent = Intent(Intent.ACTION_MAIN)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
            .addCategory(Intent.CATEGORY_LAUNCHER)
            .setComponent(
                ComponentName(
                    "com.google.android.googlequicksearchbox",
                    "com.google.android.googlequicksearchbox.SearchActivity"
                )
            )

        // The specific exceptions are caught before the general Exception, so only unexpected
        // failures reach the logging path.
        try {
            ContextCompat.startActivity(context, intent, null)
        } catch (_: ActivityNotFoundException) {
            ErrorReporter.showActivityNotAvailableError(context)
        } catch (_: IllegalArgumentException) {
            ErrorReporter.showActivityNotAvailableError(context)
        } catch (e: Exception) {
            ErrorReporter.showUnknownErrorAndLog(context, e)
        }
    }

    fun launchVoiceCommand(context: Context) {
        // Only the package is pinned, so the system picks the voice-command activity inside that
        // package. If the package has none, the start fails with ActivityNotFoundException.
        val intent = Intent(Intent.ACTION_VOICE_COMMAND)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
            .setPackage("com.google.android.googlequicksearchbox")

        try {
            ContextCompat.startActivity(context, intent, null)
        } catch (_: ActivityNotFoundException) {
            ErrorReporter.showActivityNotAvailableError(context)
        } catch (_: IllegalArgumentException) {
            ErrorReporter.showActivityNotAvailableError(context)
        } catch (e: Exception) {
            ErrorReporter.showUnknownErrorAndLog(context, e)
        }
    }

    @SuppressLint("WrongConstant")
    fun launchAssist(context: Context) {
        // CLEAR_TASK with NEW_TASK clears any existing task of the target before the activity
        // starts.
        val intent = Intent("com.google.android.googlequicksearchbox.TEXT_ASSIST")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            .setPackage("com.google.android.googlequicksearchbox")

        try {
            // Starts through the context directly so the slide transition options from
            // AnimationHelper are applied.
            context.startActivity(
                intent,
                AnimationHelper.instance.makeSlideTransitionOptions(context)
            )
        } catch (_: ActivityNotFoundException) {
            ErrorReporter.showActivityNotAvailableError(context)
        } catch (_: IllegalArgumentException) {
            ErrorReporter.showActivityNotAvailableError(context)
        } catch (e: Exception) {
            ErrorReporter.showUnknownErrorAndLog(context, e)
        }
    }
}

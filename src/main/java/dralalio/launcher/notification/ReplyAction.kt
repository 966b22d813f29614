/*
 * Fires a notification's reply action by wrapping a message in RemoteInput results on a new
 * intent, sending the action's pending intent and then logging the reply.
 */
package dralalio.launcher.notification

import android.app.Notification
import android.app.PendingIntent
import android.app.RemoteInput
import android.content.Intent
import android.os.Bundle
import dralalio.launcher.core.AppComponent
import unnamed.ErrorReporter

internal class ReplyAction(
  val query: NotificationViewHolder,
  val notificationAction: NotificationAction,
  val action: Notification.Action,
  private val pendingIntent: PendingIntent,
  private val remoteInput: RemoteInput,
  val choices: List<CharSequence>?,
) {

  fun sendReply(appComponent: AppComponent, message: CharSequence?) {
    val intent = Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    val resultsBundle = Bundle()
    // The message is stored under this input's result key, then attached for all of the action's
    // remote inputs.
    resultsBundle.putString(remoteInput.resultKey, message.toString())
    RemoteInput.addResultsToIntent(action.remoteInputs, intent, resultsBundle)
    try {
      pendingIntent.send(appComponent.context, 0, intent)
    } catch (e: PendingIntent.CanceledException) {
      ErrorReporter.showUnknownError(appComponent.context)
    }
    // Runs even when the send was canceled, since it follows the try block.
    appComponent.analytics.logQuickReplySent(query.getKey().packageName)
  }
}

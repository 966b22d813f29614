/*
 * Wraps a notification button as a title, an optional icon and a PendingIntent, and can be built
 * only through three companion factories. Platform actions keep their source Notification.Action,
 * while RemoteActionCompat sources leave action null. Icons are loaded into Drawables right away
 * when a Context is passed.
 */
package dralalio.launcher.notification

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.graphics.drawable.Drawable

import androidx.core.app.RemoteActionCompat

class NotificationAction {

    val action: Notification.Action?
    val title: CharSequence?
    val icon: Drawable?
    val actionIntent: PendingIntent?

    private constructor(action: Notification.Action?, title: CharSequence?, icon: Drawable?, actionIntent: PendingIntent?) {
        this.action = action
        this.title = title
        this.icon = icon
        this.actionIntent = actionIntent
    }

    /**
     * Factory
     */
    companion object {
        /**
         * Returns null for an action without a title, and leaves icon null because no Context is
         * available to load one.
         */
        fun fromAction(action: Notification.Action): NotificationAction? {
            val title = action.title ?: return null
            return NotificationAction(action, title, null, action.actionIntent)
        }

        fun fromActionWithContext(action: Notification.Action, context: Context): NotificationAction {
            val icon = action.getIcon()?.loadDrawable(context)
            return NotificationAction(action, action.title, icon, action.actionIntent)
        }

        fun fromRemoteAction(action: RemoteActionCompat, context: Context): NotificationAction {
            var icon: Drawable? = null

            // A NullPointerException while loading the icon leaves icon null instead of failing
            // the whole action.
            try {
                icon = action.icon.loadDrawable(context)
            } catch (e: NullPointerException) {}

            return NotificationAction(null, action.title, icon, action.actionIntent)
        }
    }
}

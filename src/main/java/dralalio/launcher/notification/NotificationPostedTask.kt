/*
 * Delivers a posted notification with isNew true; connection and callback are read at run time, so
 * events queued before a disconnect or a callback clear are lost.
 */
package dralalio.launcher.notification

import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification

internal class NotificationPostedTask(private val notification: StatusBarNotification, private val map: NotificationListenerService.RankingMap?) : Runnable {
    override fun run() {
        if (NotificationListener.isConnected()) NotificationListener.getCallback()?.onNotification(notification, true, map)
    }
}

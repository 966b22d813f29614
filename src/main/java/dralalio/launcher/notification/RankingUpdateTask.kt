/*
 * Delivers a non-null ranking map later, only if still connected and a callback is set when it
 * runs.
 */
package dralalio.launcher.notification

import android.service.notification.NotificationListenerService

internal class RankingUpdateTask(private val map: NotificationListenerService.RankingMap) : Runnable {
    override fun run() {
        if (NotificationListener.isConnected()) NotificationListener.getCallback()?.onRankingUpdate(map)
    }
}

/*
 * Bridges the system notification listener service to one app-side callback and relays active
 * media sessions. Notification, ranking and connect events are dropped when no callback is set or
 * their data is null; otherwise they are posted as Runnable tasks to a Handler, and each task
 * rechecks the shared connected flag when it runs. Static fields share the live instance, the flag
 * and the callback, so registration may come before or after the service starts.
 */
package dralalio.launcher.notification

import android.content.ComponentName
import android.content.Context
import android.media.session.MediaController
import android.media.session.MediaSessionManager
import android.os.Handler
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification

class NotificationListener : NotificationListenerService(), MediaSessionManager.OnActiveSessionsChangedListener {
    companion object {
        /**
         * Set as soon as the service object is constructed and cleared in onDestroy, so it can
         * exist before onCreate has run.
         */
        private var instance: NotificationListener? = null
        private var connected = false
        private var callback: NotificationCallback? = null

        /**
         * Returns null until the system has connected the listener, even if the service object
         * exists.
         */
        fun getInstance(): NotificationListener? = instance
                ?.takeIf { isConnected() }

        fun clearCallback() = setCallback(null)

        fun isConnected(): Boolean = connected

        fun getComponentName(context: Context): ComponentName =
                ComponentName(context, NotificationListener::class.java)

        fun getCallback(): NotificationCallback? = callback

        fun setCallback(newCallback: NotificationCallback?) {
            callback = newCallback
        }

        /**
         * Replaces any previous callback, notifies it synchronously, then pushes the current media
         * sessions if a service instance exists.
         */
        fun registerCallback(newCallback: NotificationCallback) {
            setCallback(newCallback)
            newCallback.onListenerConnected()
            // Uses the created instance even when the listener is not connected yet
            instance?.apply {
                // Before onCreate, sessionManager is still null, so the safe call never reads
                // componentName and an empty list is sent; any exception also yields an empty
                // list.
                newCallback.onSessionsChanged(
                        try { sessionManager?.getActiveSessions(componentName) ?: emptyList() }
                        catch (t: Exception) { emptyList() }
                )
            }
        }

        /**
         * getRanking fills the given ranking object for the notification key and reports whether
         * the key was found; a null map gives false.
         */
        fun hasRanking(notification: StatusBarNotification, map: NotificationListenerService.RankingMap?, ranking: NotificationListenerService.Ranking?): Boolean =
                map?.getRanking(notification.key, ranking) ?: false
    }

    private lateinit var componentName: ComponentName;
    private var sessionManager: MediaSessionManager? = null
    /**
     * Created with the service, so tasks run on the looper of the thread that constructed it.
     */
    private val handler = Handler()

    init { instance = this }

    override fun onActiveSessionsChanged(list: MutableList<MediaController>?) = callback?.onSessionsChanged(list ?: emptyList()) ?: Unit

    override fun onCreate() {
        super.onCreate()
        componentName = ComponentName(packageName, NotificationListener::class.java.name)
        sessionManager = (getSystemService(Context.MEDIA_SESSION_SERVICE) as MediaSessionManager)
        sessionManager?.apply {
            try {
                addOnActiveSessionsChangedListener(this@NotificationListener, componentName)
                callback?.onSessionsChanged(getActiveSessions(componentName))
            } catch (t: Exception) { }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        sessionManager?.removeOnActiveSessionsChangedListener(this)
        // Clears the static reference only if no newer instance has replaced it.
        if (instance === this) instance = null
    }

    override fun onListenerConnected() {
        super.onListenerConnected()
        connected = true
        if (callback == null) return
        handler.post(ListenerConnectedTask())
    }

    override fun onListenerDisconnected() {
        super.onListenerDisconnected()
        connected = false
    }

    override fun onNotificationPosted(notification: StatusBarNotification?, map: RankingMap?) {
        super.onNotificationPosted(notification, map)
        // Events arriving with no callback registered are discarded, not queued for later.
        if (callback == null || notification == null) return
        handler.post(NotificationPostedTask(notification, map))
    }

    override fun onNotificationRankingUpdate(map: RankingMap?) {
        super.onNotificationRankingUpdate(map)
        if (callback == null || map == null) return
        handler.post(RankingUpdateTask(map))
    }

    override fun onNotificationRemoved(notification: StatusBarNotification?, map: RankingMap?) {
        super.onNotificationRemoved(notification, map)
        if (callback == null || notification == null) return
        handler.post(NotificationRemovedTask(notification, map))
    }

    fun isNotificationRanked(notification: StatusBarNotification, ranking: Ranking?): Boolean =
            hasRanking(notification, currentRanking, ranking)

    /**
     * onListenerConnected fires synchronously on registration, while onConnected arrives later
     * through the handler once the service connects; isNew is true for posted and false for
     * removed notifications.
     */
    interface NotificationCallback {
        fun onConnected()
        fun onListenerConnected()
        fun onNotification(notification: StatusBarNotification, isNew: Boolean, map: NotificationListenerService.RankingMap?)
        fun onRankingUpdate(map: NotificationListenerService.RankingMap?)
        fun onSessionsChanged(sessions: List<MediaController>)
    }
}

package dralalio.launcher.notification

import android.app.Notification
import android.app.NotificationManager
import android.graphics.Bitmap
import android.graphics.drawable.Icon
import android.os.Process
import android.service.notification.NotificationListenerService.Ranking
import android.service.notification.NotificationListenerService.RankingMap
import android.service.notification.StatusBarNotification
import dralalio.launcher.R
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/* Test support: notifications as an app posts them, and the listener service as the system binds it. */

private val context get() = RuntimeEnvironment.getApplication()

/** The app's NotificationListener, created and connected as the system binds it. */
fun connectedListener(): NotificationListener =
    Robolectric.buildService(NotificationListener::class.java).create().get().also {
        it.onListenerConnected()
        BootedHome.settle(2)
    }

fun message(pkg: String, id: Int, title: String, text: String,
                    more: (Notification.Builder) -> Unit = {}): StatusBarNotification {
    val notification = Notification.Builder(context, "messages").also(more)
        .setSmallIcon(R.drawable.ic_google)
        .setLargeIcon(Icon.createWithBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)))
        .setContentTitle(title)
        .setContentText(text)
        .build()
    return StatusBarNotification(pkg, pkg, id, null, 10001, 0, notification, Process.myUserHandle(), null,
        System.currentTimeMillis())
}

/** The rankings the system sends with a post: one for each notification shown, badge allowed. */
fun rankings(vararg shown: StatusBarNotification, importance: Int = NotificationManager.IMPORTANCE_DEFAULT) = RankingMap(shown.mapIndexed { i, sbn ->
    Ranking().also { r ->
        set(r, "mKey", sbn.key); set(r, "mRank", i)
        set(r, "mImportance", importance)
        set(r, "mShowBadge", true)
    }
}.toTypedArray())

private fun set(target: Ranking, field: String, value: Any) =
    Ranking::class.java.getDeclaredField(field).apply { isAccessible = true }.set(target, value)

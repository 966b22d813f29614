/*
 * Checks the notification rules the dots and the actions panel rest on, through the controller of
 * a booted home. boot installs Mail, starts the home, picks Mail as a favourite and returns its
 * notificationManager. Posts then go through a connected listener, and the queue and entries for
 * Mail's package and the current user are read back after a short settle.
 */
package dralalio.launcher.notification

import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.preference.PreferenceManager
import android.service.notification.NotificationListenerService.RankingMap
import dralalio.launcher.util.PackageUserKey
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/** The rules the dots and the actions panel rest on, through the booted app's controller. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NotificationRulesTest {

    private val pkg = "com.example.mail"
    /**
     * Mail's queue key: its package under the current user's handle.
     */
    private val key = PackageUserKey(pkg, android.os.Process.myUserHandle())

    private fun boot(): NotificationDotsController {
        BootedHome.install(ComponentName(pkg, "$pkg.MailActivity"), "Mail")
        val activity = BootedHome.start().get()
        BootedHome.pickFavorites(activity, "Mail")
        return activity.appComponent.notificationManager
    }

    /** Which posts count for the dot: ongoing and low-priority ones are kept but give none; unranked ones are dropped. */
    @Test
    fun onlyBadgeableNotificationsGiveTheDot() {
        val dots = boot()
        val listener = connectedListener()

        val ongoing = message(pkg, 1, "Sync", "Running") { it.setOngoing(true) }
        // Each ranking map also names the earlier posts, as a listener's ranking map covers every
        // live notification.
        listener.onNotificationPosted(ongoing, rankings(ongoing))
        @Suppress("DEPRECATION")
        val low = message(pkg, 2, "Tip", "Later") { it.setPriority(Notification.PRIORITY_LOW) }
        listener.onNotificationPosted(low, rankings(ongoing, low))
        BootedHome.settle(2)
        // Both the ongoing and the low-priority post are queued, yet neither becomes current.
        assertEquals(2, dots.getQueue(key)?.items?.size)
        assertNull(dots.getQueue(key)?.current)

        val unranked = message(pkg, 3, "Anna", "Hi")
        // A post with no ranking for it is not queued, so the count stays at 2.
        listener.onNotificationPosted(unranked, RankingMap(emptyArray()))
        BootedHome.settle(2)
        assertEquals(2, dots.getQueue(key)?.items?.size)

        val plain = message(pkg, 4, "Anna", "Hi")
        listener.onNotificationPosted(plain, rankings(ongoing, low, plain))
        BootedHome.settle(2)
        // The plain, ranked post is the first that counts, so it becomes current.
        assertEquals(plain.key, dots.getQueue(key)?.current?.notification?.key)

        // with dots turned off, posts are no longer taken in
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putBoolean("dralalio.launcher.key.NOTIFICATION_DOTS", false).commit()
        // The setting is turned off by writing the preference directly; the next post must then
        // not reach the queue.
        val later = message(pkg, 5, "Bob", "Yo")
        listener.onNotificationPosted(later, rankings(later))
        BootedHome.settle(2)
        // find gives null both when the post is missing and when there is no queue, so either case
        // satisfies the check.
        assertNull(dots.getQueue(key)?.items?.find { it.notification.key == later.key })
    }

    /** The actions panel lists a conversation's messages without its summary, and drops minimum-importance posts. */
    @Test
    fun groupedEntriesLeaveOutTheSummaryOfAConversation() {
        val dots = boot()
        val listener = connectedListener()
        // Anna's conversation has a summary and two messages; Bob's group has one message.
        val summary = message(pkg, 10, "2 new", "Anna") { it.setGroup("anna").setGroupSummary(true) }
        val first = message(pkg, 11, "Anna", "Lunch?") { it.setGroup("anna") }
        val second = message(pkg, 12, "Anna", "At noon") { it.setGroup("anna") }
        val other = message(pkg, 13, "Bob", "Report") { it.setGroup("bob") }
        val shown = arrayOf(summary, first, second, other)
        // All four are posted with one ranking map that names all four.
        for (posted in shown) listener.onNotificationPosted(posted, rankings(*shown))
        val quiet = message(pkg, 14, "Weekly digest", "News") { it.setGroup("digest") }
        // The digest is ranked at minimum importance.
        listener.onNotificationPosted(quiet, rankings(quiet, importance = NotificationManager.IMPORTANCE_MIN))
        BootedHome.settle(2)

        // Entries are compared as a set of keys, so their order does not matter.
        val listed = dots.getEntriesOfKey(key).map { it.data.notification.key }.toSet()
        assertEquals(setOf(first.key, second.key, other.key), listed)
        // The summary is still queued; it is left out only of the entries.
        assertNotNull(dots.getQueue(key)?.items?.find { it.notification.key == summary.key })
    }
}

/*
 * Runs notification jobs end to end on a booted home. Each test installs one app, starts the home
 * through BootedHome and picks the app as a favourite. It then feeds a connected listener posts
 * built by message and rankings, and waits with BootedHome.waitFor for the home screen items to
 * follow. The tests check that a notification takes its app's row and shows in the actions panel,
 * that a reply typed in that panel reaches the notification's RemoteInput, and that a playing
 * media session's title shows on the home card. openActions and panelTexts are the panel steps the
 * tests share.
 */
package dralalio.launcher.notification

import android.app.Notification
import android.app.PendingIntent
import android.app.RemoteInput
import android.content.Intent
import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.MediaSession
import android.media.session.MediaSessionManager
import android.media.session.PlaybackState
import android.widget.EditText
import android.content.ComponentName
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.ui.HomeTestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import unnamed.HomePageItem
import unnamed.MediaSessionCard
import unnamed.MediaViewHolder

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NotificationJobsTest {

    /**
     * A getter, so each use reads the application of the running test.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun postedNotificationShowsOnItsAppAndInItsGroup() {
        BootedHome.install(ComponentName("com.example.mail", "com.example.mail.MailActivity"), "Mail")
        val activity = BootedHome.start().get()
        BootedHome.pickFavorites(activity, "Mail")
        val listener = connectedListener()

        val sbn = message("com.example.mail", 1, "Anna", "Lunch at noon?")
        // The ranking map names the posted notification, so the listener has a ranking for it.
        listener.onNotificationPosted(sbn, rankings(sbn))
        val home = activity.appComponent.configLoader.homeScreen()
        // the Mail row of the home screen shows the notification in its place
        assertTrue(BootedHome.waitFor { home.items.any { it is NotificationChildItem && it.data.notification.key == sbn.key } })

        // holding the Mail row opens its actions panel with the notification in it
        val group = openActions(activity, home.items.first { it is NotificationChildItem } as NotificationChildItem)
        // Panel rows are read as joined texts, so sender and message must both sit in one row.
        assertTrue(BootedHome.waitFor { panelTexts(activity, group).any { "Anna" in it && "Lunch at noon?" in it } })

        // Removing it with an empty ranking map must drop its item from the home screen while a
        // HomePageItem stays in the list, and the theme manager must then come out of its busy
        // state.
        listener.onNotificationRemoved(sbn, rankings())
        assertTrue(BootedHome.waitFor { home.items.none { it is NotificationChildItem } && home.items.any { it is HomePageItem } })
        assertTrue(BootedHome.waitFor { !activity.appComponent.themeManager.isBusy })
    }

    @Test
    fun replyFromTheActionsPanelReachesTheNotificationsRemoteInput() {
        BootedHome.install(ComponentName("com.example.mail", "com.example.mail.MailActivity"), "Mail")
        val activity = BootedHome.start().get()
        BootedHome.pickFavorites(activity, "Mail")
        val listener = connectedListener()

        // The reply intent must be mutable, since sending the action fills the typed text into it;
        // request code 7 keeps it apart from the app's other PendingIntents.
        val replyIntent = PendingIntent.getBroadcast(context, 7, Intent("com.example.mail.REPLY").setPackage("com.example.mail"),
            PendingIntent.FLAG_MUTABLE)
        val reply = Notification.Action.Builder(null, "Reply", replyIntent)
            .addRemoteInput(RemoteInput.Builder("reply_text").setLabel("Reply").build())
            .build()
        // message's last parameter lets the test change the builder, here to add the reply action.
        val sbn = message("com.example.mail", 2, "Anna", "Lunch at noon?") { it.addAction(reply) }
        listener.onNotificationPosted(sbn, rankings(sbn))
        val home = activity.appComponent.configLoader.homeScreen()
        assertTrue(BootedHome.waitFor { home.items.any { it is NotificationChildItem } })
        openActions(activity, home.items.first { it is NotificationChildItem } as NotificationChildItem)

        // the panel shows the reply box of the lone notification: type and send
        val panel = activity.findViewById<View>(R.id.action_root_view)
        // The reply group is visible only once the panel has taken up the notification's
        // RemoteInput action.
        assertTrue(BootedHome.waitFor { panel.findViewById<View>(R.id.reply_group).visibility == View.VISIBLE })
        panel.findViewById<EditText>(R.id.reply_edit_text).setText("On my way")
        panel.findViewById<View>(R.id.reply_button_send).performClick()
        BootedHome.settle(2)

        // single fails if the reply broadcast was sent zero times or more than once.
        val sent = shadowOf(context).broadcastIntents.single { it.action == "com.example.mail.REPLY" }
        // The typed text is read back under "reply_text", the same result key the RemoteInput was
        // built with.
        assertEquals("On my way", RemoteInput.getResultsFromIntent(sent)?.getCharSequence("reply_text")?.toString())
    }

    @Test
    fun playingMediaSessionShowsItsTitleOnTheHomeCard() {
        BootedHome.install(ComponentName("com.example.music", "com.example.music.PlayerActivity"), "Music")
        val activity = BootedHome.start().get()
        BootedHome.pickFavorites(activity, "Music")
        val listener = connectedListener()

        // the player posts its media notification and its session plays a song
        val session = MediaSession(context, "player")
        // The MediaStyle links the notification to the session token, which the controller below
        // shares.
        val sbn = message("com.example.music", 3, "Now playing", "Music") {
            it.setStyle(Notification.MediaStyle().setMediaSession(session.sessionToken))
        }
        listener.onNotificationPosted(sbn, rankings(sbn))
        val controller = MediaController(context, session.sessionToken)
        // The controller is given the notification's package, a title and artist, and a playing
        // state before it becomes an active controller of the session manager.
        shadowOf(controller).setPackageName("com.example.music")
        shadowOf(controller).setMetadata(MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, "Song A")
            .putString(MediaMetadata.METADATA_KEY_ARTIST, "Band B").build())
        shadowOf(controller).setPlaybackState(PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 0, 1f).build())
        shadowOf(context.getSystemService(MediaSessionManager::class.java)).addController(controller)

        val home = activity.appComponent.configLoader.homeScreen()
        assertTrue(BootedHome.waitFor { home.items.any { it is MediaSessionCard } })
        val card = home.items.first { it is MediaSessionCard } as MediaSessionCard
        val list = HomeTestSupport.homeList(activity)
        // The holder is made and bound directly, so the title can be read without the card being
        // laid out in the list.
        val holder = list.adapter!!.createViewHolder(list, card.viewType) as MediaViewHolder
        card.bind(holder)
        assertEquals("Song A", holder.titleView.text.toString())
    }

    /** The tile's long press: the actions manager opens the panel for the row's app. */
    private fun openActions(activity: HomeActivity, row: NotificationChildItem): RecyclerView {
        // The root view is the anchor the panel opens from.
        val anchor = activity.findViewById<View>(R.id.root_view)
        // matches must accept the row's preview source, or the panel does not open.
        assertTrue(activity.appComponent.themeManager.matches(row.getPreviewSource(), anchor))
        // Waits for the theme manager to turn busy as the panel starts opening; the result of the
        // wait is not checked.
        BootedHome.waitFor { activity.appComponent.themeManager.isBusy }
        return activity.findViewById<View>(R.id.action_root_view).findViewById(R.id.recycler_view)
    }

    private fun panelTexts(activity: HomeActivity, list: RecyclerView): List<String> {
        // Laying out first gives the panel's list its children.
        HomeTestSupport.layOut(activity.window.decorView)
        return (0 until list.childCount).map { HomeTestSupport.texts(list.getChildAt(it)).joinToString(" | ") }
    }
}

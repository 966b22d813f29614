package dralalio.launcher.stream

import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.notification.BootedHome
import dralalio.launcher.server.StreamServer
import kotlinx.serialization.json.JsonPrimitive
import dralalio.launcher.ui.HomeTestSupport
import dralalio.launcher.ui.StartingLauncherApps
import okhttp3.Request
import okhttp3.WebSocketListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

// The rows of all apps are built with their icons, which need real bitmaps
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = HomeTestSupport.PHONE, shadows = [StartingLauncherApps::class])
class StreamJobsTest {

    private val server = StreamServer()

    @Before
    fun startServer() {
        server.start()
        System.setProperty("dralalio.launcher.stream.url", server.url)
    }

    @After
    fun stopServer() {
        System.clearProperty("dralalio.launcher.stream.url")
        server.close()
    }

    @Test
    fun postsAndPollOfTheServerShowInTheStreamAndAVoteReachesIt() {
        val now = System.currentTimeMillis()
        server.addPost(StreamServer.Post(1, "Dark theme is here", "article", now - 60_000, content = "Try it"))
        server.addPost(StreamServer.Post(2, "Which widget next?", "vote", now - 30_000,
            options = listOf(StreamServer.Option(10, JsonPrimitive("Calendar")), StreamServer.Option(11, JsonPrimitive("Notes")))))

        val activity = openStreamFromAllApps()
        val model = ViewModelProvider(activity).get(StreamModel::class.java)
        openSocketBehindTheVersionCheck(model)

        val list = activity.findViewById<RecyclerView>(R.id.stream_recycler)
        assertTrue(BootedHome.waitFor { layOut(activity).let { titles(list).containsAll(listOf("Dark theme is here", "Which widget next?")) } })

        // the poll asked for its counts; its options read as plain text; choosing one sends the vote
        val poll = { rows(list).first { "Which widget next?" in HomeTestSupport.texts(it) } }
        assertEquals(listOf("Calendar", "Notes"), poll().radioButtons().map { it.text.toString() })
        poll().radioButtons().first().performClick()
        assertTrue(BootedHome.waitFor { server.votesOf(2)?.get(10) == 1 })
        // the counts are asked for again: the poll shows its results with the vote
        assertTrue(BootedHome.waitFor { layOut(activity).let { model.posts[2].voteCounts?.get(10) == 1 } })
        assertTrue(BootedHome.waitFor { layOut(activity).let { poll().findViewById<View>(R.id.stream_vote_results).isShown } })
        assertEquals(2, poll().radioButtons().size)
    }

    /**
     * The user's way in: all apps opened from home, the stream's row at the end of the list, over the upgrade
     * entry and Settings, tapped; the activity that the tap starts is started.
     */
    private fun openStreamFromAllApps(): NiagaraStreamActivity {
        val app = RuntimeEnvironment.getApplication()
        HomeTestSupport.installApps(app)
        val home = HomeTestSupport.startWithFavorites("Mail").get()
        HomeTestSupport.openAllApps(home)
        val list = HomeTestSupport.homeList(home)
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        val last = listOf(R.string.title_stream, R.string.purchase_pro_title, R.string.app_list_button_settings).map { app.getString(it) }
        assertTrue(HomeTestSupport.idleUntil(home.window.decorView) { HomeTestSupport.rows(list).takeLast(3) == last })
        HomeTestSupport.touch(home, HomeTestSupport.rowOf(list, last[0])!!, 60)
        val started = shadowOf(app).nextStartedActivity
        assertEquals(NiagaraStreamActivity::class.java.name, started?.component?.className)
        return Robolectric.buildActivity(NiagaraStreamActivity::class.java, started).setup().get()
    }

    /**
     * The version check stays in force and stops connect() (this build counts as outdated), so the test
     * begins behind it: the socket is opened as connect() opens it, with the model's own client, address
     * and listener.
     */
    private fun openSocketBehindTheVersionCheck(model: StreamModel) {
        val listener = StreamModel::class.java.getDeclaredField("webSocketListener").apply { isAccessible = true }
            .get(model) as WebSocketListener
        model.launcherDeps.httpClient.newWebSocket(
            Request.Builder().url(model.streamUrl("https://backend.example/api")).build(), listener)
    }

    private fun layOut(activity: NiagaraStreamActivity) = HomeTestSupport.layOut(activity.window.decorView)

    private fun rows(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it) }

    private fun titles(list: RecyclerView) = rows(list).mapNotNull { it.findViewById<android.widget.TextView>(R.id.stream_title)?.text?.toString() }

    private fun View.radioButtons(): List<RadioButton> = when (this) {
        is RadioButton -> listOf(this)
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).radioButtons() }
        else -> emptyList()
    }
}

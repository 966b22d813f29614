package dralalio.launcher.start

import android.content.ComponentName
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.preference.PreferenceManager
import android.view.ViewGroup
import dralalio.launcher.R
import dralalio.launcher.server.BackendStandIn
import dralalio.launcher.server.StreamServer
import dralalio.launcher.server.WeatherServer
import dralalio.launcher.ui.HomeTestSupport
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start: not a test. Brings up LauncherApplication and HomeActivity under Robolectric the way Android
 * starts the home screen, with the apps of the file -Dstart.apps (default start/apps.txt; lines
 * `package/.Activity|Label`) installed, lets the boot run through the first start as a user makes it (Start,
 * the first three apps chosen as favourites, done), prints the home rows and writes the window to
 * -Dstart.png (default target/home.png). With -Dstart.servers=true the stand-in servers of stubs/server run
 * on this machine and the app is pointed at them.
 *
 *     mvn -q test -pl app -Dtest=LauncherStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = HomeTestSupport.PHONE)
class LauncherStart {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        if (System.getProperty("start.servers") == "true") startServers(app)
        val apps = File(System.getProperty("start.apps") ?: "../start/apps.txt").readLines()
            .filter { it.isNotBlank() }
            .map { line -> ComponentName.unflattenFromString(line.substringBefore('|'))!! to line.substringAfter('|') }
        for ((component, label) in apps) HomeTestSupport.install(app, component, label)

        val favorites = apps.take(3).map { it.second }
        println("First start: Start, then the favourites $favorites, then done")
        val activity = HomeTestSupport.startWithFavorites(favorites) {}.get()
        val decor = activity.window.decorView
        HomeTestSupport.idleUntil(decor, 3) { false }

        println("Home rows:")
        HomeTestSupport.rows(HomeTestSupport.homeList(activity)).forEachIndexed { i, row -> println("  [$i] $row") }

        // Views whose exit animation Robolectric ended are still held for drawing; a device's draw pass drops them
        decor.findViewById<ViewGroup>(R.id.root_view)?.clearDisappearingChildren()
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val png = File(System.getProperty("start.png") ?: "target/home.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${png.absolutePath}")
    }

    private fun startServers(context: Context) {
        val weather = WeatherServer().start()
        val stream = StreamServer().start()
        val backend = BackendStandIn(listOf("pro_iap", "pro_sub")).start()
        System.setProperty("dralalio.launcher.weather.url", weather.url)
        System.setProperty("dralalio.launcher.stream.url", stream.url)
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString("dralalio.launcher.key.BACKEND_URL", backend.url())
            .putString("dralalio.launcher.key.BACKEND_PUBLIC_KEY", backend.publicKeyBase64())
            .apply()
        println("Servers: weather ${weather.url}, stream ${stream.url}, backend ${backend.url()}")
    }
}

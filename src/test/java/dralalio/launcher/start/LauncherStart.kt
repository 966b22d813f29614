package dralalio.launcher.start

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherApps
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.Process
import android.os.UserHandle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.server.BackendStandIn
import dralalio.launcher.server.StreamServer
import dralalio.launcher.server.WeatherServer
import dralalio.launcher.ui.HomeActivity
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The start: not a test. Brings up LauncherApplication and HomeActivity under Robolectric the way Android
 * starts the home screen, with the apps of the file -Dstart.apps (default start/apps.txt; lines
 * `package/.Activity|Label`) installed, lets the boot run, prints the home rows and writes the window to
 * -Dstart.png (default target/home.png). With -Dstart.servers=true the stand-in servers of stubs/server run
 * on this machine and the app is pointed at them.
 *
 *     mvn -q test -Dtest=LauncherStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LauncherStart {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        if (System.getProperty("start.servers") == "true") startServers(app)
        val apps = File(System.getProperty("start.apps") ?: "../start/apps.txt").readLines()
            .filter { it.isNotBlank() }
            .map { line -> ComponentName.unflattenFromString(line.substringBefore('|'))!! to line.substringAfter('|') }
        for ((component, label) in apps) install(app, component, label)

        val home = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
        val controller = Robolectric.buildActivity(HomeActivity::class.java, home).setup()
        repeat(50) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20) }

        val decor = controller.get().window.decorView
        layOut(decor)
        // A first start shows its terms: tap Start as the user would, and let the first start run
        decor.findViewById<View>(R.id.button_positive)?.takeIf { it.isShown }?.let { start ->
            println("First start: ${collectTexts(decor, ArrayList()).joinToString(" | ")}")
            start.performClick()
            repeat(50) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20) }
            layOut(decor)
        }
        println("Home rows:")
        printLists(decor)

        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val png = File(System.getProperty("start.png") ?: "target/home.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${png.absolutePath}")
    }

    private fun install(context: Context, component: ComponentName, label: String) {
        val activity = ActivityInfo().apply {
            packageName = component.packageName
            name = component.className
            nonLocalizedLabel = label
            exported = true
            enabled = true
            applicationInfo = ApplicationInfo().apply {
                packageName = component.packageName
                nonLocalizedLabel = label
                flags = ApplicationInfo.FLAG_INSTALLED
                enabled = true
            }
        }
        shadowOf(context.packageManager).installPackage(PackageInfo().apply {
            packageName = component.packageName
            applicationInfo = activity.applicationInfo
            activities = arrayOf(activity)
        })
        val launcherIntent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        shadowOf(context.packageManager).addResolveInfoForIntent(launcherIntent, ResolveInfo().apply { activityInfo = activity })
        val user = Process.myUserHandle()
        val internalClass = Class.forName("android.content.pm.LauncherActivityInfoInternal")
        val internal = internalClass.declaredConstructors.first { it.parameterTypes.size == 3 }.run {
            isAccessible = true
            newInstance(activity, null, user)
        }
        val info = LauncherActivityInfo::class.java.getDeclaredConstructor(Context::class.java, internalClass).run {
            isAccessible = true
            newInstance(context, internal)
        }
        shadowOf(context.getSystemService(LauncherApps::class.java)).addActivity(user, info as LauncherActivityInfo)
    }

    private fun printLists(view: View) {
        if (view is RecyclerView) {
            for (i in 0 until view.childCount) {
                val texts = ArrayList<String>()
                collectTexts(view.getChildAt(i), texts)
                val type = view.adapter?.getItemViewType(view.getChildAdapterPosition(view.getChildAt(i)))
                println("  [$i] type $type: ${texts.joinToString(" | ")}")
            }
        } else if (view is ViewGroup) {
            for (i in 0 until view.childCount) printLists(view.getChildAt(i))
        }
    }

    private fun collectTexts(view: View, out: MutableList<String>): List<String> {
        if (view.visibility != View.VISIBLE) return out
        if (view is TextView && view.text.isNotBlank()) out += view.text.toString()
        if (view is ViewGroup) for (i in 0 until view.childCount) collectTexts(view.getChildAt(i), out)
        return out
    }

    private fun layOut(decor: View) {
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        decor.layout(0, 0, 1080, 1920)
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

package dralalio.launcher.savesystem

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherApps
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.common.collect.Multimap
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.ui.HomeTestSupport
import dralalio.launcher.ui.HomeTestSupport.io
import dralalio.launcher.ui.HomeTestSupport.texts
import unnamed.label
import unnamed.AddToFavoritesAction
import unnamed.ScreenType
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLauncherApps

/**
 * Test helper: the launcher booted as Android starts the home screen (as the start runner does), with apps
 * installed in the shadowed PackageManager and LauncherApps, and the first start's Start tapped.
 */
class BootedHome(vararg apps: Pair<String, String>) {
    val context: Context = RuntimeEnvironment.getApplication()

    init {
        for ((component, label) in apps) install(component, label)
    }

    val controller: ActivityController<HomeActivity> =
        Robolectric.buildActivity(HomeActivity::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup()
    val activity: HomeActivity get() = controller.get()
    val graph: AppComponent get() = activity.appComponent
    val decor: View get() = activity.window.decorView

    init {
        settle()
        layOut()
        decor.findViewById<View>(R.id.button_positive)?.takeIf { it.isShown }?.performClick()
        settle()
        // The first start's favourites: the first app is picked and the choice is taken, which shows home
        (graph.configLoader.activeScreen() as? AddToFavoritesAction)?.let { picker ->
            graph.saveStore.allItems.firstOrNull()?.let { picker.setSelected(it, true) }
            settle(10)
            picker.addSelectedToFavorites()
            settle(10)
        }
    }

    /** Runs the main looper and lets background work finish (bounded). */
    fun settle(rounds: Int = 50) = HomeTestSupport.settle(rounds)

    /** Settles until [done] holds, at most 5 s. */
    fun until(done: () -> Boolean): Boolean = HomeTestSupport.idleUntil(decor, 5, done)

    fun layOut() = HomeTestSupport.layOut(decor)

    /** A press of home, the launcher in front: back to the home screen. */
    fun pressHome() {
        controller.windowFocusChanged(true).newIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME))
        until { graph.configLoader.screenType() == ScreenType.HOME }
    }

    /** The texts of the home list's rows, as shown. */
    fun rows(): List<String> {
        layOut()
        val out = ArrayList<String>()
        fun lists(view: View) {
            if (view is RecyclerView) for (i in 0 until view.childCount) out += texts(view.getChildAt(i)).joinToString(" | ")
            else if (view is ViewGroup) for (i in 0 until view.childCount) lists(view.getChildAt(i))
        }
        lists(decor)
        return out
    }

    /** The home list's row whose (first) text is [label]. */
    fun row(label: String): View? {
        layOut()
        fun find(view: View): View? {
            if (view is RecyclerView) {
                for (i in 0 until view.childCount) if (texts(view.getChildAt(i)).firstOrNull() == label) return view.getChildAt(i)
            } else if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i))?.let { return it }
            return null
        }
        return find(decor)
    }

    /** The colour at the centre of the stored icon of the app [label], as its item loads it. */
    fun iconCentre(label: String): Int? {
        val icon: Drawable = io { graph.saveStore.allItems.first { it.label == label }.loadIcon() } ?: return null
        val bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888)
        icon.setBounds(0, 0, 96, 96)
        icon.draw(Canvas(bitmap))
        return bitmap.getPixel(48, 48)
    }

    /** Installs `package/.Activity` with [label] in the package manager and LauncherApps (as the start runner does). */
    fun install(flat: String, label: String): LauncherActivityInfo =
        HomeTestSupport.install(context, ComponentName.unflattenFromString(flat)!!, label)

    /** Takes [packageName] out of the package manager and LauncherApps' activity list. */
    fun uninstall(packageName: String) {
        shadowOf(context.packageManager).removePackage(packageName)
        val field = ShadowLauncherApps::class.java.getDeclaredField("activityList").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        val list = field.get(null) as Multimap<Any, LauncherActivityInfo>
        list.entries().removeIf { it.value.componentName.packageName == packageName }
    }

    val launcherApps: ShadowLauncherApps get() = shadowOf(context.getSystemService(LauncherApps::class.java))
}

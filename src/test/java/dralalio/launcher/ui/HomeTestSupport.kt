package dralalio.launcher.ui

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherApps
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.os.Looper
import android.os.Process
import android.os.UserHandle
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.settings.SettingsScreens
import java.time.Duration
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.DetailsDialog
import unnamed.ScreenType
import unnamed.rootView

/** Test support: installed apps, the home activity as Android starts it, and what its list shows. */
object HomeTestSupport {

    /** A phone's screen, 1080 by 1920 pixels, as the lists are laid out in [layOut]. */
    const val PHONE = "w360dp-h640dp-xxhdpi"

    /** Puts an app with a launcher activity into the package manager and LauncherApps, as LauncherStart does. */
    fun install(context: Context, component: ComponentName, label: String, user: UserHandle = Process.myUserHandle()): LauncherActivityInfo {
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
        val internalClass = Class.forName("android.content.pm.LauncherActivityInfoInternal")
        val internal = internalClass.declaredConstructors.first { it.parameterTypes.size == 3 }.run {
            isAccessible = true
            newInstance(activity, null, user)
        }
        val info = LauncherActivityInfo::class.java.getDeclaredConstructor(Context::class.java, internalClass).run {
            isAccessible = true
            newInstance(context, internal)
        } as LauncherActivityInfo
        shadowOf(context.getSystemService(LauncherApps::class.java)).addActivity(user, info)
        return info
    }

    /** The apps the tests install: package/.Activity to label. */
    val APPS = listOf(
        "com.example.mail/.MailActivity" to "Mail",
        "com.example.maps/.MapsActivity" to "Maps",
        "com.example.music/.PlayerActivity" to "Music",
        "com.example.camera/.CameraActivity" to "Camera",
        "com.example.notes/.NotesActivity" to "Notes",
        "com.example.zoom/.ZoomActivity" to "Zoom",
    )

    fun installApps(context: Context) {
        for ((name, label) in APPS) install(context, ComponentName.unflattenFromString(name)!!, label)
    }

    /**
     * A first start as the user makes it: Start on the terms, past the "No favorites" dialog, a tap on the
     * row of each of [favorites], then the toolbar's done icon. Returns the home activity's controller once home
     * shows, its window focused.
     */
    fun startWithFavorites(vararg favorites: String): ActivityController<HomeActivity> = startWithFavorites(favorites.toList()) {}

    /** As above, with [beforeDone] run on the favourites screen before the done icon is tapped. */
    fun startWithFavorites(favorites: List<String>, beforeDone: (HomeActivity) -> Unit): ActivityController<HomeActivity> {
        val controller = startHome()
        val activity = controller.get()
        val decor = activity.window.decorView
        val screen = { activity.appComponent.configLoader.screenType() }
        val list = homeList(activity)
        val start = { decor.findViewById<View>(R.id.button_positive) }
        check(idleUntil(decor) { start()?.isShown == true }) { "no Start" }
        start().performClick()
        check(idleUntil(decor) { screen() == ScreenType.ADD_TO_FAVORITES && rowOf(list, favorites.last()) != null }) { "no favourites screen: ${screen()} ${rows(list)}" }
        val dialog = ShadowDialog.getLatestDialog()
        viewWithText(dialog.window!!.decorView, activity.getString(R.string.dialog_no_favorites_positive))!!.performClick()
        for (label in favorites) {
            rowOf(list, label)!!.performClick()
            // The list is built again: the app is listed first, under "Selected"
            idleUntil(decor) { rows(list).run { indexOf("Selected") in 0 until indexOf(label) } }
        }
        beforeDone(activity)
        decor.findViewById<View>(R.id.toolbar_icon).performClick()
        check(idleUntil(decor) { screen() == ScreenType.HOME && rowOf(list, favorites.last()) != null }) { "no home" }
        return controller.windowFocusChanged(true)
    }

    /** Starts the home activity with the HOME intent, as Android starts the home screen. */
    fun startHome(): ActivityController<HomeActivity> {
        val home = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
        val controller = Robolectric.buildActivity(HomeActivity::class.java, home).setup()
        return controller
    }

    /** Lets the main looper and the background work run until [done] holds, at most [seconds]. */
    fun idleUntil(decor: View? = null, seconds: Int = 10, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            decor?.let { layOut(it) }
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }

    /** Lets the main looper run [rounds] turns of 100 ms, the background work running between them. */
    fun settle(rounds: Int) = repeat(rounds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(20)
    }

    /** Runs [block] off the main thread, as the app reads its database, and returns its result (at most 10 s). */
    fun <T> io(block: () -> T): T = Executors.newSingleThreadExecutor().let { pool ->
        try { pool.submit(block).get(10, TimeUnit.SECONDS) } finally { pool.shutdownNow() }
    }

    fun layOut(decor: View) {
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        decor.layout(0, 0, 1080, 1920)
    }

    /** A long press on [row], on its first view that takes long presses, as the user holds it. */
    fun longPress(row: View): Boolean {
        fun target(v: View): View? = if (v.isLongClickable) v else
            (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { target(g.getChildAt(it)) } }
        return target(row)!!.performLongClick()
    }

    /**
     * Opens the details of [row]'s item as the user does: a long press opens its actions panel, a tap on the
     * name atop the panel the details. Gives the dialog's view.
     */
    fun openDetails(activity: HomeActivity, row: View): View {
        val decor = activity.window.decorView
        longPress(row)
        check(idleUntil(decor) { activity.appComponent.themeManager.isBusy }) { "no actions panel" }
        activity.findViewById<View>(R.id.action_root_view).findViewById<View>(R.id.header_text_view).performClick()
        check(idleUntil(decor) { activity.appComponent.gestures.shown is DetailsDialog }) { "no details" }
        return (activity.appComponent.gestures.shown as DetailsDialog).rootView
    }

    /** A touch held on the letter scrollbar at the right edge, low on the [PHONE]'s screen: all apps opens there. */
    fun openAllApps(activity: HomeActivity) {
        val decor = activity.window.decorView
        touch(activity, 1075f, 1400f, 500)
        check(idleUntil(decor) { activity.appComponent.configLoader.screenType() == ScreenType.ALL }) { "no all apps" }
        idleUntil(decor, 1) { false }
    }

    /** A finger on the middle of [view], held [holdMillis]: DOWN, then UP dispatched to the activity, as Android routes them. */
    fun touch(activity: HomeActivity, view: View, holdMillis: Long) {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        touch(activity, at[0] + view.width / 2f, at[1] + view.height / 2f, holdMillis)
    }

    /** A finger at ([x], [y]) of the window, held [holdMillis]. */
    fun touch(activity: HomeActivity, x: Float, y: Float, holdMillis: Long) {
        val now = SystemClock.uptimeMillis()
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis))
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + holdMillis, MotionEvent.ACTION_UP, x, y, 0))
        settle(5)
    }

    /** All apps opened by [openAllApps], then its toolbar's search icon: the search screen shows its field. */
    fun openSearch(activity: HomeActivity) {
        openAllApps(activity)
        activity.findViewById<View>(R.id.toolbar_icon).performClick()
        check(idleUntil(activity.window.decorView) { searchField(activity) != null }) { "no search field" }
    }

    /** Taps the tile titled [title] of the details dialog [dialog]. */
    fun tapTile(dialog: View, title: String) {
        var tile = viewWithText(dialog, title) ?: throw AssertionError("no tile $title: ${texts(dialog)}")
        while (tile.parent !is RecyclerView) tile = tile.parent as View
        tile.performClick()
        settle(10)
    }

    fun homeList(activity: HomeActivity): RecyclerView = activity.findViewById(R.id.recycler_view)

    /** The text box of the toolbar's search field, where the user types a query; null while not shown. */
    fun searchField(activity: HomeActivity): EditText? = activity.findViewById<EditText>(R.id.search_src_text)?.takeIf { it.isShown }

    /** The texts of each row the home list shows now. */
    fun rows(list: RecyclerView): List<String> = (0 until list.childCount).map { i ->
        texts(list.getChildAt(i), ArrayList()).joinToString(" | ")
    }

    /** The row view that shows [label], if laid out. */
    fun rowOf(list: RecyclerView, label: String): View? = (0 until list.childCount).map { list.getChildAt(it) }
        .firstOrNull { texts(it, ArrayList()).contains(label) }

    /** The view under [root] that shows [text]. */
    fun viewWithText(root: View, text: String): View? {
        if (root is TextView && root.text.toString().equals(text, ignoreCase = true)) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) viewWithText(root.getChildAt(i), text)?.let { return it }
        return null
    }

    fun texts(view: View, out: MutableList<String> = ArrayList()): List<String> {
        if (view.visibility != View.VISIBLE) return out
        if (view is TextView && view.text.isNotBlank()) out += view.text.toString()
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), out)
        return out
    }

    /** Drags the handle [id] of the resize overlay under [decor] by [dy] pixels, as a finger does. */
    fun drag(decor: View, id: Int, dy: Int) {
        val handle = decor.findViewById<View>(id)
        val xy = IntArray(2).also { handle.getLocationInWindow(it) }
        val x = xy[0] + handle.width / 2f
        val y = xy[1] + handle.height / 2f
        val start = SystemClock.uptimeMillis()
        for ((i, action) in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP).withIndex()) {
            val event = MotionEvent.obtain(start, start + 500L * i, action, x, if (i == 0) y else y + dy, 0)
            decor.dispatchTouchEvent(event)
            event.recycle()
        }
        settle(10)
    }

    /** Opens Settings, Features, Move list as the user does; returns once the overlay shows on [activity]. */
    fun openMoveList(activity: HomeActivity) {
        val settings = SettingsScreens.open().get()
        SettingsScreens.tap(settings, R.string.pref_category_features)
        SettingsScreens.tap(settings, R.string.pref_move_home_list)
        val decor = activity.window.decorView
        check(idleUntil(decor) { decor.findViewById<View>(R.id.resize_handle_padding)?.isShown == true }) { "no overlay" }
        settle(10)
    }
}

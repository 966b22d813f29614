package dralalio.launcher.notification

import android.content.ComponentName
import android.content.Intent
import android.view.View
import dralalio.launcher.R
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.ui.HomeTestSupport
import dralalio.launcher.ui.HomeTestSupport.layOut
import dralalio.launcher.ui.HomeTestSupport.texts
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController

/**
 * Test support: apps installed the way the system lists them (as LauncherStart does), and the home screen
 * started with the HOME intent, its first start tapped through.
 */
object BootedHome {

    fun install(component: ComponentName, label: String) =
        HomeTestSupport.install(RuntimeEnvironment.getApplication(), component, label)

    /** HomeActivity started as Android starts the home screen; the first start's Start is tapped. */
    fun start(): ActivityController<HomeActivity> {
        val home = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
        val controller = Robolectric.buildActivity(HomeActivity::class.java, home).setup()
        settle(30)
        val decor = controller.get().window.decorView
        layOut(decor)
        decor.findViewById<View>(R.id.button_positive)?.takeIf { it.isShown }?.let {
            it.performClick()
            settle(30)
        }
        layOut(decor)
        // the apps reach the list once the boot's loaders ran
        val adapter = controller.get().appComponent.configLoader.adapter()
        repeat(100) { if (adapter.itemCount > 2) return controller; settle(1); layOut(decor) }
        return controller
    }

    /**
     * The first start's favourites screen: the rows labelled [labels] are tapped, and the selection is ended
     * as its done icon ends it ([unnamed.SelectItemInfoScreen.onSelectionChanged]); the home screen shows them.
     */
    fun pickFavorites(activity: HomeActivity, vararg labels: String) {
        val decor = activity.window.decorView
        val list = HomeTestSupport.homeList(activity)
        for (label in labels) {
            layOut(decor)
            (0 until list.childCount).map { list.getChildAt(it) }.first { label in texts(it) }.performClick()
            settle(5)
        }
        val screen = activity.appComponent.configLoader.getCurrentSection() as unnamed.AddToFavoritesAction
        screen.onSelectionChanged(screen.fullItems)
        settle(20)
        layOut(decor)
    }

    fun settle(rounds: Int = 10) = HomeTestSupport.settle(rounds)

    /** Idles until [done] holds, a few seconds at most. */
    fun waitFor(done: () -> Boolean): Boolean = HomeTestSupport.idleUntil(seconds = 6, done = done)
}

package dralalio.launcher.ui

import android.app.AlertDialog
import android.preference.PreferenceManager
import android.view.View
import dralalio.launcher.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import unnamed.ScreenType

@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
class FirstStartTest {

    @Test
    fun firstStartChoosesFavoritesAndShowsThemAtHome() {
        org.robolectric.shadows.ShadowLog.stream = System.out
        val app = RuntimeEnvironment.getApplication()
        HomeTestSupport.installApps(app)
        val activity = HomeTestSupport.startHome().get()
        val decor = activity.window.decorView
        val start = { decor.findViewById<View>(R.id.button_positive) }
        assertTrue(HomeTestSupport.idleUntil(decor) { start()?.isShown == true })
        println("store at tap ${activity.appComponent.saveManager.saveStore.allItems.size}")
        start().performClick()
        val list = HomeTestSupport.homeList(activity)
        HomeTestSupport.idleUntil(decor) { HomeTestSupport.rowOf(list, "Maps") != null }
        println("store later ${activity.appComponent.saveManager.saveStore.allItems.size}")
        println("screen ${activity.appComponent.configLoader.screenType()}")
        println("rows ${HomeTestSupport.rows(list)}")
        println("dialog ${ShadowDialog.getLatestDialog()}")
        println("count ${list.adapter?.itemCount} childCount ${list.childCount}")
        dump(activity.rootView, "")
        val f = android.view.ViewGroup::class.java.getDeclaredField("mDisappearingChildren").apply { isAccessible = true }
        (f.get(activity.rootView) as? List<*>)?.forEach { v -> v as View; println("disappearing ${v.javaClass.simpleName} ${v.width}x${v.height} anim=${v.animation} start=${v.animation?.startTime} ended=${v.animation?.hasEnded()}") }
        println("now ${android.view.animation.AnimationUtils.currentAnimationTimeMillis()}")
    }

    private fun dump(v: View, indent: String) {
        println("$indent${v.javaClass.simpleName} ${v.left},${v.top} ${v.width}x${v.height} vis=${v.visibility} anim=${v.animation}")
        if (v is android.view.ViewGroup) for (i in 0 until v.childCount) if (indent.length < 4) dump(v.getChildAt(i), "$indent  ")
    }
}

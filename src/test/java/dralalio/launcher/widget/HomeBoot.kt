package dralalio.launcher.widget

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.ui.HomeTestSupport
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import unnamed.AddToFavoritesAction
import unnamed.AppItem
import unnamed.TileAdapter

/**
 * Test helper: the launcher booted as Android starts the home screen (as the start runner does), the first
 * start's Start tapped, with helpers to let the main looper and background work run and to read the home list.
 */
class HomeBoot {
    val controller: ActivityController<HomeActivity> =
        Robolectric.buildActivity(HomeActivity::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup()
    val activity: HomeActivity get() = controller.get()
    val graph: AppComponent get() = activity.appComponent
    val decor: View get() = activity.window.decorView

    init {
        settle(30)
        layOut()
        decor.findViewById<View>(R.id.button_positive)?.takeIf { it.isShown }?.performClick()
        settle(30)
        // The first start asks for favourites: done, as its toolbar's button does
        (graph.configLoader.activeScreen() as? AddToFavoritesAction)?.addSelectedToFavorites()
        settle(30)
        layOut()
    }

    /** Runs the main looper and lets background work go on (bounded). */
    fun settle(rounds: Int = 5) = HomeTestSupport.settle(rounds)

    /** Settles until [done] holds, at most 5 s. */
    fun until(done: () -> Boolean): Boolean = HomeTestSupport.idleUntil(decor, 5, done)

    fun layOut() = HomeTestSupport.layOut(decor)

    /** The home list (the list the screen manager's adapter fills). */
    val list: RecyclerView get() = HomeTestSupport.homeList(activity)

    /** The holder of the home list's row that shows an item of [kind], as the list lays it out now. */
    fun <T : AppItem> row(kind: Class<T>): TileAdapter.TileViewHolder? {
        val adapter = graph.configLoader.adapter()
        return rowViews().map { list.getChildViewHolder(it) as TileAdapter.TileViewHolder }
            .firstOrNull { kind.isInstance(adapter.getTile(it)) }
    }

    /** The rows' views as laid out now. */
    fun rowViews(): List<View> {
        layOut()
        val list = list
        return (0 until list.childCount).map { list.getChildAt(it) }
    }
}

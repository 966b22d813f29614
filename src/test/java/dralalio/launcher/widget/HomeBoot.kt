package dralalio.launcher.widget

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.ui.HomeTestSupport
import dralalio.launcher.ui.HomeTestSupport.texts
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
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
        (graph.configLoader.pageManager as? AddToFavoritesAction)?.addSelectedToFavorites()
        settle(30)
        layOut()
    }

    /** Runs the main looper and lets background work go on (bounded). */
    fun settle(rounds: Int = 5) = repeat(rounds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(10)
    }

    /** Settles until [done] holds, at most ~5 s. */
    fun until(done: () -> Boolean): Boolean {
        repeat(50) { if (done()) return true; settle(1); Thread.sleep(90) }
        return done()
    }

    /** Runs [block] off the main thread, as the app reads its database, and returns its result. */
    fun <T> io(block: () -> T): T = java.util.concurrent.Executors.newSingleThreadExecutor().let { pool ->
        try { pool.submit(block).get() } finally { pool.shutdown() }
    }

    fun layOut() = HomeTestSupport.layOut(decor)

    /** The home list (the list the screen manager's adapter fills). */
    val list: RecyclerView
        get() {
            val adapter = graph.configLoader.adapter()
            fun find(v: View): RecyclerView? = when {
                v is RecyclerView && v.adapter === adapter -> v
                v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
                else -> null
            }
            return find(decor)!!
        }

    /**
     * The home screen's row of [kind], bound in a holder made by the home list's adapter, as the list binds it, and
     * attached to the window. (The list itself cannot lay out the home rows yet: its prompt rows fail to bind, home
     * area.)
     */
    fun <T : AppItem> bindRow(kind: Class<T>): TileAdapter.TileViewHolder? {
        val item = graph.configLoader.homeScreen.items.firstOrNull { kind.isInstance(it) } ?: return null
        val holder = graph.configLoader.adapter().onCreateViewHolder(list, item.viewType)
        item.bind(holder)
        // Attached to the window as a row of the list is (its posted work runs then)
        (holder.itemView.parent as? ViewGroup)?.removeView(holder.itemView)
        (decor as ViewGroup).addView(holder.itemView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        settle(2)
        return holder
    }

    /** The rows' views as laid out now. */
    fun rowViews(): List<View> {
        layOut()
        val list = list
        return (0 until list.childCount).map { list.getChildAt(it) }
    }
}

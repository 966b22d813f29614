package unnamed

import android.view.View
import dralalio.launcher.savesystem.BootedHome
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Job: a long press on an app's tile opens its actions panel. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the list lays out its rows by their measured text
class ActionsPanelTest {

    @Test
    fun longPressOnAnAppOpensItsActions() {
        val home = BootedHome("com.example.mail/.Inbox" to "Mail", "com.example.maps/.Map" to "Maps")
        fun longClickable(v: View): View? {
            if (v.isLongClickable) return v
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) longClickable(v.getChildAt(i))?.let { return it }
            return null
        }
        val row = home.row("Mail") ?: throw AssertionError(home.rows().toString())
        longClickable(row)!!.performLongClick()
        home.settle(10)

        assertTrue(home.until { home.graph.themeManager.subAction?.action?.label == "Mail" })
    }
}

package dralalio.launcher.util

import android.graphics.Rect
import android.view.View

/** Where [view] is on screen: the bounds an activity started from it opens out of. */
fun getSourceBounds(view: View): Rect {
    val location = IntArray(2)
    view.getLocationOnScreen(location)
    return Rect(location[0], location[1], location[0] + view.width, location[1] + view.height)
}

fun viewPadding(view: View): Rect = getSourceBounds(view)

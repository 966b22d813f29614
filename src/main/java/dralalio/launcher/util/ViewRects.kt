package dralalio.launcher.util

import android.graphics.Rect
import android.view.View

/** The view's bounds on the screen, as a launch animates from them. */
fun View.getViewRect(): Rect = getScreenBounds()

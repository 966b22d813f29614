package dralalio.launcher.util

import android.app.Activity
import android.view.View

/** Supplies an activity's decor view, for views looked up lazily once the window exists. */
class DecorViewSupplier(private val activity: Activity) : () -> View {
    override fun invoke(): View = activity.window.decorView
}

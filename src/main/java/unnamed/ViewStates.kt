package unnamed

import android.view.View

/**
 * State checks on a dialog's views.
 */
object ViewStates {
    fun isEnabled(view: View): Boolean = view.isEnabled
}

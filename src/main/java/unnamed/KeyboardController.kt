package unnamed

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/** Hides the soft keyboard of the home screen and takes the focus off its fields. */
class KeyboardController(context: Context) {

    private val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    /** The home screen's root view while the home activity lives. */
    var view: View? = null

    fun hide() {
        val root = view ?: return
        inputMethodManager.hideSoftInputFromWindow(root.windowToken, 0)
    }

    fun clearFocus() {
        view?.findFocus()?.clearFocus()
    }

    /** The keyboard is put away while the home screen is paused. */
    fun setEnabled(enabled: Boolean) {
        if (!enabled) {
            hide()
        }
    }
}

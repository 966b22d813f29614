/*
 * Converts a whole number of density-independent pixels to screen pixels using the view's display
 * metrics.
 */
package unnamed

import android.util.TypedValue
import android.view.View

object DipUtils {
    @JvmStatic
    fun dpToPx(view: View, i: Int): Float {
        // Scales by display density, so 8 dp at density 2.0 gives 16.0 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, i.toFloat(), view.resources.displayMetrics)
    }
}

package unnamed

import android.view.View

internal object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        // Clicks are intentionally ignored.
    }
}

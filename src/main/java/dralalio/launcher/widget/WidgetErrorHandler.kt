/*
 * Acts as a dialog callback that re-requests widget creation from a stored pending request.
 */
package dralalio.launcher.widget

import android.app.Activity
import com.afollestad.materialdialogs.MaterialDialog

internal class WidgetErrorHandler(
    private val request: WidgetManager.PendingRequest,
    private val manager: WidgetManager,
    private val activity: Activity
) : (MaterialDialog) -> Unit {
    override fun invoke(dialog: MaterialDialog) {
        // Any request that is not a PendingWidgetRequest makes this cast throw ClassCastException.
        val r = request as WidgetManager.PendingWidgetRequest
        // Reuses the stored info, configurable flag and callback, with false as the fourth
        // argument.
        manager.requestCreateWidget(
            r.info, activity, r.configurable, false,
            r.callback
        )
    }
}

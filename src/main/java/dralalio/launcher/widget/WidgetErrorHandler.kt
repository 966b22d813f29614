package dralalio.launcher.widget

import android.app.Activity
import unnamed.AlertDialogBuilder

internal class WidgetErrorHandler(
    private val request: WidgetManager.PendingRequest,
    private val manager: WidgetManager,
    private val activity: Activity
) : (AlertDialogBuilder) -> Unit {
    override fun invoke(dialog: AlertDialogBuilder) {
        val r = request as WidgetManager.PendingWidgetRequest
        manager.requestCreateWidget(
            r.info, activity, r.configurable, false,
            r.callback
        )
    }
}

/*
 * Runnable that reports one fixed dp size to an app widget host view, using it as both the minimum
 * and the maximum.
 */
package unnamed

import android.appwidget.AppWidgetHostView

internal class WidgetSizeUpdater(
    private val view: AppWidgetHostView,
    private val width: Int,
    private val height: Int
) : Runnable {
    override fun run() {
        view.updateAppWidgetSize(
            null,
            width,
            height,
            width,
            height
        )
    }
}

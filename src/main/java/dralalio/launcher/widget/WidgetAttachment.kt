/*
 * A tile view holder that hosts one widget view inside its FrameLayout item. Widget info can
 * arrive before the view is laid out. The posted init block marks the holder attached and applies
 * any pending cell. After that, setWidgetInfo creates a new host view only when the widget id
 * changes, and otherwise rebinds the current one. bindHostView resizes through the cell and stores
 * marginMode in lastWidgetId, and that stored value decides whether the next resize is a full one.
 */
package dralalio.launcher.widget

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import dralalio.launcher.core.AppComponent
import dralalio.launcher.imported.LauncherWidgetHostView
import unnamed.ErrorReporter
import unnamed.TileAdapter
import unnamed.TileBinder
import unnamed.WidgetCell

class WidgetAttachment(
    context: AppComponent,
    binder: TileBinder,
    view: View
) : TileAdapter.TileViewHolder(context, binder, view) {

    /** The graph this holder's widget views are made with. */
    private val tileContext: AppComponent get() = app

    /**
     * Set to true only in the posted block; until then, cells are stored but not applied.
     */
    private var attached = false
    private var attachedView: LauncherWidgetHostView? = null

    private var widgetInfo: WidgetCell? = null
    private var lastWidgetId: Int? = null

    init {
        view.post {
            if (!attached) {
                attached = true

                widgetInfo?.let { applyWidgetInfo(it) }
            }
        }
    }

    fun reapplyWidget() {
        if (!attached) {
            return
        }

        widgetInfo?.let { applyWidgetInfo(it) }
    }

    override fun toString() = "Gg7uyxipRf0qbHwLZ5VWdw(Og7uyxipWvopdA=${widgetInfo})"

    private fun applyWidgetInfo(cell: WidgetCell) {
        // Removes the previous host view first, so it does not stay beside the new one.
        attachedView?.let {
            (itemView as FrameLayout).removeView(it)
        }

        val hostView = tileContext.widgetHost.createWidgetView(cell, this@WidgetAttachment)
        if (hostView != null) {
            bindHostView(cell, hostView, true)

            (hostView.parent as? ViewGroup)?.removeView(hostView)

            try {
                (itemView as ViewGroup).addView(hostView)
            } catch (e: Exception) {
                ErrorReporter.showUnknownErrorAndLog(itemView.context, e)
            }
        }

        // Set even when creation returned null, so later binds skip the old view.
        attachedView = hostView
    }

    fun setWidgetInfo(cell: WidgetCell) {
        // With the same widget id, the view is kept and only rebound below.
        if (widgetInfo?.widgetId != cell.widgetId) {
            widgetInfo = cell

            if (attached) {
                applyWidgetInfo(cell)
            }
        }

        if (lastWidgetId == null || lastWidgetId != cell.marginMode) {
            attachedView?.let { bindHostView(cell, it, false) }
        }

        if (attached) {
            attachedView?.let { bindHostView(cell, it, false) }
        }
    }

    private fun bindHostView(cell: WidgetCell, hostView: LauncherWidgetHostView, firstBind: Boolean) {
        if (attached) {
            // Resize fully on the first bind or when the margin mode changed
            cell.resizeWidget(
                itemView,
                hostView,
                firstBind || lastWidgetId == null || cell.marginMode != lastWidgetId
            )
        }

        // Compared on the next bind; a different margin mode forces a full resize.
        lastWidgetId = cell.marginMode
    }

    override val isDragEnabled get() = true

}

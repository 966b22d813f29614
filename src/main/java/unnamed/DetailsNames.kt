package unnamed

import dralalio.launcher.scrollbar.ScrollbarModel
import dralalio.launcher.widget.WidgetManager

// The names the details' dialogs call on parts other areas own.

/** The fill-screen switch writes the current widget's margin mode (1 = fill screen, 0 = margins). */
fun WidgetManager.setFillScreen(marginMode: Int) = updateHomeWidgetAlignment(marginMode)

/** A dialog opening over the list: a running scroll of the list stops where it is. */
fun ScrollbarModel.attach() {
    cancelRecyclerScroll()
    cancelScroll()
}

/** The resize dialog keeps a widget's new height within the widget's resize bounds. */
fun WidgetCell.clampHeight(height: Int) = clampResizeHeight(height)

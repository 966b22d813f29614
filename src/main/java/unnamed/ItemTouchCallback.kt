package unnamed

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Drags the rows of the home list. A drag starts on request (the list's drag controller, after a
 * long press), not by the helper's own long press; rows without dragging enabled do not move.
 * Moves, selection and release go to [listener], the list's adapter.
 */
class ItemTouchCallback(
    dragDirs: Int,
    swipeDirs: Int,
    private val listener: TileListener,
) : ItemTouchHelper.SimpleCallback(dragDirs, swipeDirs) {

    override fun isLongPressDragEnabled() = false

    override fun getDragDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val holder = viewHolder as? TileViewHolder ?: return 0
        return if (holder.isDragEnabled) ItemTouchHelper.UP or ItemTouchHelper.DOWN else 0
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder,
    ): Boolean {
        val tile = listener.getTile(target) ?: return false
        if (!listener.canDrop(tile)) return false
        return listener.onTileMove(viewHolder.adapterPosition, target.adapterPosition)
    }

    override fun onMoved(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        fromPos: Int,
        target: RecyclerView.ViewHolder,
        toPos: Int,
        x: Int,
        y: Int,
    ) {
        super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y)
        if (viewHolder is TileViewHolder) {
            listener.onTileMoved(viewHolder, toPos)
        }
    }

    /** Rows of the home list are not swiped: the swipe directions are none. */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = Unit

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        if (viewHolder is TileViewHolder) {
            listener.onTileSelectionChanged(viewHolder, actionState == ItemTouchHelper.ACTION_STATE_DRAG)
        }
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        if (viewHolder is TileViewHolder) {
            listener.onTileReleased(viewHolder)
        }
    }
}

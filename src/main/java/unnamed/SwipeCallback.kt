package unnamed

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Swipes the notification rows of the actions panel. Each row says which way it may be swiped;
 * the swiped item gets its position and the direction ([ItemTouchHelper.START] or
 * [ItemTouchHelper.END]).
 */
internal class SwipeCallback(
    dragDirs: Int,
    swipeDirs: Int,
    private val adapter: AppListAdapter,
) : ItemTouchHelper.SimpleCallback(dragDirs, swipeDirs) {

    override fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val holder = viewHolder as? TileAdapter.SwipeableViewHolder ?: return 0
        var dirs = 0
        if (holder.isSwipeStartEnabled) dirs = dirs or ItemTouchHelper.START
        if (holder.isSwipeEndEnabled) dirs = dirs or ItemTouchHelper.END
        return dirs
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder,
    ): Boolean = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        val position = viewHolder.adapterPosition
        adapter.getItemAt(viewHolder)?.onTileMove(position, direction)
    }
}

/** Starts an animator from a posted runnable, once the views were laid out. */
class AnimatorStarter(private val animator: android.animation.Animator) : Runnable {
    override fun run() = animator.start()
}

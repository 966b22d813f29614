package unnamed

import dralalio.launcher.R
import dralalio.launcher.core.AppComponent

/** The one row of an [ActionsAdapter] that has nothing to list. */
class EmptyItem(appComponent: AppComponent) : AppItem(appComponent, 13), SortableItem {

    override val sortIndex: Int get() = 0

    override val sortKey: Int get() = 0

    override fun onBindContent(holder: TileViewHolder) {
        require(holder is TileAdapter.HeaderViewHolder)
        holder.headerTextView.setText(R.string.actions_empty_state)
    }
}

package unnamed

import androidx.recyclerview.widget.RecyclerView

/**
 * What a tile list tells its adapter about the tiles. Members named twice are the same call under
 * the two names the adapters use: an adapter overrides one of them.
 */
interface BaseTileListener {

    /** The tile at the holder's position, null when it has none. */
    fun getTile(holder: RecyclerView.ViewHolder): AppItem? = getItemAt(holder)

    fun getItemAt(holder: RecyclerView.ViewHolder): AppItem? = getTile(holder)

    /** Whether [tile] may be dropped out of the list. */
    fun canDrop(tile: AppItem): Boolean = canRemoveItem(tile)

    fun canRemoveItem(item: AppItem): Boolean = canDrop(item)

    /** Moves the tile at [fromPosition] to [toPosition]; true when it moved. */
    fun onTileMove(fromPosition: Int, toPosition: Int): Boolean = canSwapItems(fromPosition, toPosition)

    fun canSwapItems(from: Int, to: Int): Boolean = onTileMove(from, to)

    fun onTileSelectionChanged(viewHolder: TileAdapter.TileViewHolder, selected: Boolean) {}

    fun onTileReleased(viewHolder: TileAdapter.TileViewHolder) {}

    fun onTileChanged(viewHolder: TileAdapter.TileViewHolder) {}

    fun onTileMoved(viewHolder: TileAdapter.TileViewHolder, toPosition: Int) {}

    fun applyManagerState(holder: TileAdapter.TileViewHolder, state: Int) {}

    fun onTileRecycled(currentHolder: TileAdapter.TileViewHolder) {}

    fun onHolderRecycled(holder: RecyclerView.ViewHolder) {}
}

package unnamed

import androidx.recyclerview.widget.RecyclerView

/**
 * What a tile list tells its adapter about the tiles. [getItemAt] is [getTile] under the name
 * some adapters call.
 */
interface BaseTileListener {

    /** The tile at the holder's position, null when it has none. */
    fun getTile(holder: RecyclerView.ViewHolder): AppItem?

    fun getItemAt(holder: RecyclerView.ViewHolder): AppItem? = getTile(holder)

    /** Whether [tile] may be dropped out of the list. */
    fun canDrop(tile: AppItem): Boolean

    /** Moves the tile at [fromPosition] to [toPosition]; true when it moved. */
    fun onTileMove(fromPosition: Int, toPosition: Int): Boolean

    fun onTileSelectionChanged(viewHolder: TileAdapter.TileViewHolder, selected: Boolean) {}

    fun onTileReleased(viewHolder: TileAdapter.TileViewHolder) {}

    fun onTileChanged(viewHolder: TileAdapter.TileViewHolder) {}

    fun onTileMoved(viewHolder: TileAdapter.TileViewHolder, toPosition: Int) {}

    fun applyManagerState(holder: TileAdapter.TileViewHolder, state: Int) {}

    fun onTileRecycled(currentHolder: TileAdapter.TileViewHolder) {}

    fun onHolderRecycled(holder: RecyclerView.ViewHolder) {}
}

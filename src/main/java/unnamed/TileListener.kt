/*
 * Pins or unpins a tile; both routes report the new state through onTileSelectionChanged.
 */
package unnamed

interface TileListener : BaseTileListener {
    fun pin(tile: TileAdapter.TileViewHolder) { setPinned(tile, true) }
    fun unpin(tile: TileAdapter.TileViewHolder) { setPinned(tile, false) }
    fun setPinned(
        tile: TileAdapter.TileViewHolder,
        pinned: Boolean
    ) = onTileSelectionChanged(tile, pinned)
}

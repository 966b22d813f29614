package unnamed

interface TileListener : BaseTileListener {
    fun pin(tile: TileAdapter.TileViewHolder)
    fun unpin(tile: TileAdapter.TileViewHolder)
    /**
     * Takes the target state directly, as an alternative to the separate pin and unpin calls.
     */
    fun setPinned(
        tile: TileAdapter.TileViewHolder,
        pinned: Boolean
    )
}

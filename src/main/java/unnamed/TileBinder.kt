package unnamed

import android.view.View

/**
 * Wires the views of a [TileAdapter.TileViewHolder] to the list that holds it; the holder calls it
 * once, when it is created.
 */
interface TileBinder : TileBindListener {

    /** Makes [view] open the tile of [holder] on a click. */
    fun onTileClick(holder: TileAdapter.TileViewHolder, view: View) {}

    /** Adapters that bind under this name get [onBind] routed here. */
    fun bind(holder: TileAdapter.TileViewHolder, view: View) {}

    override fun onBind(holder: TileAdapter.TileViewHolder, view: View) = bind(holder, view)
}

package unnamed

import android.view.View

/**
 * A [TileBinder] that is also told when its holder is bound again; the settings preview's tile
 * forwards each of the two calls to the default of the other.
 */
interface ActionListener : TileBinder {

    fun onRebind(holder: TileAdapter.TileViewHolder, view: View) {}
}

/*
 * Optional tile bind and unbind callbacks; both default to no-ops.
 */
package unnamed

import android.view.View

interface TileBindListener {

    fun onBind(holder: TileAdapter.TileViewHolder, view: View) {}
    fun onUnbind(holder: TileAdapter.TileViewHolder, view: View) {}
}

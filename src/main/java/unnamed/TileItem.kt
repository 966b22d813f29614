package unnamed

import android.graphics.drawable.Drawable
import dralalio.launcher.core.AppComponent

/**
 * A row of a tile list with a fixed title and icon.
 */
abstract class TileItem(
    host: AppComponent,
    type: Int,
    val title: CharSequence,
    val icon: Drawable?,
    itemId: Long,
) : AppItem(host, type, itemId) {

    /** The arguments in the order the prompts give them, see [BaseItem]. */
    constructor(host: AppComponent, type: Int, itemId: Long, title: CharSequence, icon: Drawable?) :
        this(host, type, title, icon, itemId)

    protected val launcher: AppComponent get() = appComponent

    // Its rows (type 3: the launcher's actions and the prompts) are held by the action holder (tile_info)
    override fun onBindContent(holder: TileViewHolder) {
        require(holder is TileAdapter.ActionViewHolder)
        holder.headerTextView.text = title
        holder.iconImageView.setImageDrawable(icon)
    }
}

package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent

/**
 * The holder of a search result row: an item with a hint under its label, or a message in place of
 * the item. A tap opens the row; [hasImage] is whether the icon takes the app icon size (the layout
 * sizes its icon itself).
 */
class CarouselViewHolder(
    app: AppComponent,
    binder: TileBinder,
    parent: ViewGroup,
    hasImage: Boolean = true,
) : BaseTileViewHolder(
    app,
    binder,
    LayoutInflater.from(parent.context).inflate(R.layout.tile_search_result, parent, false),
    hasImage = hasImage,
) {

    val hintTextView: TextView = itemView.findViewById(R.id.hint_text_view)

    private val messageTextView: TextView = itemView.findViewById(R.id.message_text_view)

    private val placeholderView: View = itemView.findViewById(R.id.placeholder)

    fun messageView(): TextView = messageTextView

    fun placeholder(): View = placeholderView

    fun iconView(): ImageView = iconView
}

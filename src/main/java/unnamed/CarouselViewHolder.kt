package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent

/** View type 22: a search hint row with an icon, a message and a placeholder while loading. */
class CarouselViewHolder(
    app: AppComponent,
    binder: TileBinder,
    parent: ViewGroup,
    haveClicks: Boolean,
) : TileAdapter.TileViewHolder(
    app,
    binder,
    LayoutInflater.from(parent.context).inflate(R.layout.tile_search_hint, parent, false),
    haveClicks,
) {
    private val message: TextView = itemView.findViewById(R.id.message_text_view)
    private val placeholderView: View = itemView.findViewById(R.id.placeholder)
    private val icon: ImageView = itemView.findViewById(R.id.icon_image_view)

    val hintTextView: TextView = itemView.findViewById(R.id.hint_text_view)

    fun messageView(): TextView = message

    fun placeholder(): View = placeholderView

    fun iconView(): ImageView = icon
}

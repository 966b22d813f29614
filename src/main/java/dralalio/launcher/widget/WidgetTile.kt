/*
 * Builds a widget preview tile from tile_widget_preview_primary. It adds a secondary icon and
 * content text to what TextIconItem shows. bind fills all four values and clear resets them. Each
 * one passes the title and title icon on to setContent.
 */
package dralalio.launcher.widget

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import dralalio.launcher.R
import dralalio.launcher.core.AppComponent

import unnamed.ItemBinder
import unnamed.TextIconItem

class WidgetTile(
    appComponent: AppComponent,
    itemBinder: ItemBinder,
    parent: ViewGroup
) : TextIconItem(
    appComponent,
    itemBinder,
    LayoutInflater.from(parent.context).inflate(
        R.layout.tile_widget_preview_primary,
        parent,
        false
    ),
    false
) {

    /**
     * Both views are looked up once in the layout that the constructor inflated.
     */
    private val secondaryIconView = itemView.findViewById<ImageView>(R.id.secondary_icon_image_view)
    private val contentTextView = itemView.findViewById<TextView>(R.id.content_text_view)

    fun bind(
        title: CharSequence,
        content: CharSequence,
        title_icon: Drawable?,
        content_icon: Drawable
    ) {
        secondaryIconView.setImageDrawable(content_icon)
        contentTextView.setText(content)
        super.setContent(title, title_icon)
    }

    fun clear() {
        // Empty text and null drawables clear everything from the last bind, so a reused tile does
        // not show old content.
        secondaryIconView.setImageDrawable(null)
        contentTextView.setText("")
        super.setContent("", null)
    }
}

package unnamed

import android.graphics.drawable.Drawable
import android.view.View
import dralalio.launcher.core.AppComponent

open class TextIconItem(
    appComponent: AppComponent,
    binder: TileBinder,
    view: View,
    hasLabel: Boolean = true,
) : BaseTileViewHolder(appComponent, binder, view, hasImage = hasLabel) {
    // SettingsActivity styles the preview's label
    fun label() = textView

    internal fun setTextAndIcon(text: CharSequence, icon: Drawable) {
        textView.text = text
        super.setIcon(icon)
    }

    internal fun setContent(text: CharSequence, icon: Drawable?) {
        textView.text = text
        super.setIcon(icon)
    }

    /** Shows [text] and [icon] at once, dropping a pending icon load; true when there is an icon. */
    internal fun replaceTextAndIcon(text: CharSequence, icon: Drawable?): Boolean {
        textView.text = text
        return replaceIcon(icon)
    }

    internal fun setTextAndIconChecked(text: CharSequence, icon: Drawable): Boolean {
        textView.text = text
        return super.setIconChecked(icon) && text.isNotEmpty()
    }
}

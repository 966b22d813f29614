package unnamed

import android.graphics.drawable.Drawable

/**
 * What an item shown by the launcher gives its list: its label and its icon, loaded when asked.
 * The items are [ItemInfo2]s; callers name them [ItemInfo].
 */
interface ItemInfoBase {
    var isImageLoaded: Boolean
    fun getIcon(): Drawable?
    fun getLabel(): String
    fun loadIcon(): Drawable?
    fun isImageAsync(): Boolean
}

package unnamed

import android.graphics.drawable.Drawable

/**
 * A badge is always required, so items without one must still return a Drawable.
 */
interface ItemInfo {
    val key: String
    val icon: Drawable
    val badge: Drawable
    val isLocked: Boolean
    val isHidden: Boolean
}

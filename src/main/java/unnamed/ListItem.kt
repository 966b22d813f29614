/*
 * Holds display state for a keyed list entry. Equality and hashing use only the concrete class and
 * the key, so changing any display field never changes an item's equality or hash.
 */
package unnamed

import android.graphics.drawable.Drawable

abstract class ListItem(val key: String) {
    var title: CharSequence = ""
    var subtitle: CharSequence? = null
    var summary: CharSequence? = null
        private set
    var icon: Drawable? = null
        private set
    var color: Int = -1
    var accent: Int = -1
    var enabled: Boolean = true
    var level: Int = -1
    var position: Int = -1

    override fun equals(other: Any?): Boolean {
        // Two items of different subclasses are unequal even when their keys match.
        return other != null && (this === other || (javaClass == other.javaClass && key == (other as ListItem).key))
    }

    override fun hashCode(): Int = key.hashCode()


    /**
     * Copies every field except key, including summary and icon, which only this class can set.
     */
    fun copyFrom(y: ListItem) {
        title = y.title
        position = y.position
        subtitle = y.subtitle
        level = y.level
        icon = y.icon
        color = y.color
        summary = y.summary
        accent = y.accent
        enabled = y.enabled
    }
}

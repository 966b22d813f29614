package unnamed

import android.content.ComponentName
import android.content.Intent
import android.graphics.drawable.Drawable

class ShortcutInfoImpl(
    override val packageName: String,
    override val className: String,
    override val label: CharSequence,
    override val description: CharSequence,
    override val component: ComponentName,
    override val lastUpdated: Long,
    override val summary: CharSequence,
    private val icon: Drawable,
    override val rank: Int,
    override val isEnabled: Boolean
): AppEntry {
    override val createdAt: Long = System.currentTimeMillis()
    override var categories: Set<String> = defaultCategories()
    override var intents: Array<Intent> = arrayOf()
    override val isPinned: Boolean = false
    override val isLocked: Boolean = false
    override val isVisible: Boolean = true
    override val isAvailable: Boolean = true

    // The same drawable is returned regardless of the requested size.
    override fun getIcon(density: Int): Drawable = icon
}

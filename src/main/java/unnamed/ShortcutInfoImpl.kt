package unnamed

import android.content.ComponentName
import android.content.Intent
import android.graphics.drawable.Drawable

/**
 * A shortcut an app declares in its manifest, read by [ShortcutLoader] on systems without
 * LauncherApps' shortcuts: its id (className), labels, activity, user and icon.
 */
class ShortcutInfoImpl(
    override val packageName: String,
    val className: String,
    private val title: CharSequence?,
    private val description: CharSequence?,
    override val activity: ComponentName,
    override val userSerialNumber: Long,
    override val disabledMessage: CharSequence?,
    private val icon: Drawable?,
    override val rank: Int,
    override val isEnabled: Boolean
): AppEntry {
    override val id: String
        get() = className

    // The loader keeps only shortcuts with at least one label
    override val shortLabel: CharSequence
        get() = title ?: description!!

    override val longLabel: CharSequence?
        get() = description

    override val lastChangedTimestamp: Long = System.currentTimeMillis()
    override var categories: Set<String> = defaultCategories()
    override var intents: Array<Intent> = arrayOf()
    override val isPinned: Boolean = false
    override val isDynamic: Boolean = false
    override val isDeclaredInManifest: Boolean = true
    override val isSelected: Boolean = false

    // The same drawable is returned regardless of the requested size.
    override fun loadIcon(density: Int): Drawable? = icon
}

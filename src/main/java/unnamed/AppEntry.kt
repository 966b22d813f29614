package unnamed

import android.content.ComponentName
import android.content.Intent
import android.graphics.drawable.Drawable

/**
 * An app shortcut as the launcher stores it: read from the system ([ShortcutInfoEntry]), from an app's
 * manifest on older systems ([ShortcutInfoImpl]) or from the Shortcut table's keys ([ShortcutRecord]).
 */
interface AppEntry {
    val id: String
    val packageName: String
    val userSerialNumber: Long
    val shortLabel: CharSequence
    val longLabel: CharSequence?
    val disabledMessage: CharSequence?
    val activity: ComponentName?
    val intents: Array<Intent>
    val categories: Set<String>
    val rank: Int
    val isPinned: Boolean
    val isEnabled: Boolean
    val isDynamic: Boolean
    val isDeclaredInManifest: Boolean
    val isSelected: Boolean
    val lastChangedTimestamp: Long

    /**
     * Callers pass the target density, so one entry can supply icons at different resolutions.
     */
    fun loadIcon(density: Int): Drawable?

    // The names the shortcut updater and the item factory read an entry by
    val shortcutId: String
        get() = id

    val user: Long
        get() = userSerialNumber

    val serial: Long
        get() = userSerialNumber

    val version: Long
        get() = lastChangedTimestamp

    val timestamp: Long
        get() = lastChangedTimestamp

    val label: CharSequence
        get() = shortLabel

    val component: ComponentName?
        get() = activity

    val tags: Set<String>
        get() = categories
}

/** The categories of an entry that has none. */
fun emptyCategories(): Set<String> = emptySet()

/** The categories of a new entry, filled while its declaration is read. */
fun defaultCategories(): MutableSet<String> = HashSet()

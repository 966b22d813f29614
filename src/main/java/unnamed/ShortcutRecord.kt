package unnamed

import android.content.ComponentName
import android.content.Intent
import android.graphics.drawable.Drawable

/**
 * The keys of a Shortcut row: id (priority), shortcut_id (activityName), time_stamp (lastUsedTime),
 * package_name, user (firstInstallTime) and flags. The shortcut updater compares them with the system's
 * shortcuts; the fields a row's keys don't carry are not available.
 */
class ShortcutRecord(
    val priority: Int,
    val activityName: String,
    override val lastChangedTimestamp: Long,
    override val packageName: String,
    override val userSerialNumber: Long,
    private val flags: Int,
) : AppEntry {
    override val id: String
        get() = activityName

    // bit 1 of the flags marks a pinned shortcut
    override val isPinned: Boolean
        get() = (this.flags and 2) == 2

    override val categories: Set<String>
        get() = throw UnsupportedOperationException()

    override val activity: ComponentName?
        get() = throw UnsupportedOperationException()

    override val longLabel: CharSequence?
        get() = throw UnsupportedOperationException()

    override val intents: Array<Intent>
        get() = throw UnsupportedOperationException()

    override val isEnabled: Boolean
        get() = throw UnsupportedOperationException()

    override val isDynamic: Boolean
        get() = throw UnsupportedOperationException()

    override val isDeclaredInManifest: Boolean
        get() = throw UnsupportedOperationException()

    override val isSelected: Boolean
        get() = throw UnsupportedOperationException()

    override val rank: Int
        get() = throw UnsupportedOperationException()

    override val disabledMessage: CharSequence?
        get() = throw UnsupportedOperationException()

    override val shortLabel: CharSequence
        get() = throw UnsupportedOperationException()

    override fun loadIcon(density: Int): Drawable {
        throw UnsupportedOperationException()
    }
}

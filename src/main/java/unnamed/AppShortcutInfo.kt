package unnamed

import android.content.ComponentName
import android.content.Intent
import android.graphics.drawable.Drawable

internal class AppShortcutInfo(
    priority: Int,
    override val activityName: String,
    override val lastUsedTime: Long,
    override val packageName: String,
    override val firstInstallTime: Long,
    private val flags: Int,
) : AppEntry {
    // bit 1 of the flags marks a pinned shortcut
    override val isPinned: Boolean
        get() = (this.flags and 2) == 2

    override val categories: Set<String>
        get() = throw UnsupportedOperationException()

    override val component: ComponentName
        get() = throw UnsupportedOperationException()

    override val description: CharSequence
        get() = throw UnsupportedOperationException()

    override val intents: Array<Intent>
        get() = throw UnsupportedOperationException()

    override val isEnabled: Boolean
        get() = throw UnsupportedOperationException()

    override val isInstalled: Boolean
        get() = throw UnsupportedOperationException()

    override val isHidden: Boolean
        get() = throw UnsupportedOperationException()

    override val isSuspended: Boolean
        get() = throw UnsupportedOperationException()

    override val priority: Int
        get() = throw UnsupportedOperationException()

    override val subtitle: CharSequence
        get() = throw UnsupportedOperationException()

    override val title: CharSequence
        get() = throw UnsupportedOperationException()

    override fun getIcon(iconSize: Int): Drawable {
        throw UnsupportedOperationException()
    }
}

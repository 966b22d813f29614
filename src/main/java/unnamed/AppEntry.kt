package unnamed

import android.content.ComponentName
import android.content.Intent
import android.graphics.drawable.Drawable

interface AppEntry {
    val packageName: String
    val componentName: ComponentName
    /**
     * Title may be null, while description and subtitle are always non-null.
     */
    val title: CharSequence?
    val description: CharSequence
    val subtitle: CharSequence
    val isInstalled: Boolean
    val versionCode: Int
    val versionName: String
    val installTime: Long
    val isPinned: Boolean
    val isDefault: Boolean
    val isEnabled: Boolean
    val isSystemApp: Boolean
    val categories: Set<String>
    val intents: Array<Intent>
    val lastUsedTime: Long

    /**
     * Callers pass the target density, so one entry can supply icons at different resolutions.
     */
    fun getIcon(iconDpi: Int): Drawable
}

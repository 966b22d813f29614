/*
 * Exposes a platform ShortcutInfo as an AppEntry, reading most properties from the wrapped info on
 * every access rather than copying them at construction. The user serial number is looked up
 * through the core scope's user manager, and icons come from the ShortcutController at the
 * requested density. The top-level factory returns the same wrapper typed as AppEntry.
 */
package unnamed

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.graphics.drawable.Drawable
import dralalio.launcher.core.CoreScope
import dralalio.launcher.savesystem.ShortcutController

/**
 * Adapt [ShortcutInfo] to [unnamed.AppEntry]
 */
class ShortcutInfoEntry(private val coreScope: CoreScope,
                        private val iconCache: ShortcutController,
                        private val shortcutInfo: ShortcutInfo)
  : unnamed.AppEntry {

  private var _selected = false
  override val isSelected: Boolean
    get() = _selected

  override val disabledMessage: CharSequence
    get() = shortcutInfo.disabledMessage

  override val packageName: String
    get() = shortcutInfo.`package`

  /**
   * Looked up through the user manager on every read rather than stored.
   */
  override val userSerialNumber: Long
    get() = coreScope.userManager.serialNumberFor(shortcutInfo.userHandle)

  init {
    // result is not used
    shortcutInfo.extras
  }

  /**
   * Reports no intents whatever the shortcut holds; callers get an empty array, never null.
   */
  override val intents: Array<Intent>
    get() = emptyArray()

  override val isPinned: Boolean
    get() = shortcutInfo.isPinned

  override val shortLabel: CharSequence
    get() = shortcutInfo.shortLabel

  override val isEnabled: Boolean
    get() = shortcutInfo.isEnabled

  override val isDeclaredInManifest: Boolean
    get() = shortcutInfo.isDeclaredInManifest

  override val activity: ComponentName?
    get() = shortcutInfo.activity

  override fun loadIcon(density: Int): Drawable? =
    iconCache.getShortcutIcon(shortcutInfo, density)

  override val longLabel: CharSequence?
    get() = shortcutInfo.longLabel

  override val rank: Int
    get() = shortcutInfo.rank

  override val isDynamic: Boolean
    get() = shortcutInfo.isDynamic

  /**
   * Falls back to emptyCategories() when the system reports null categories, so callers never
   * receive null.
   */
  override val categories: Set<String>
    get() = shortcutInfo.categories ?: emptyCategories()

  override val id: String
    get() = shortcutInfo.id


  override val lastChangedTimestamp: Long
    get() = shortcutInfo.lastChangedTimestamp

}

/** The entry of a shortcut the system gave, under the name Sesame's integration builds it with. */
fun ShortcutItem(coreScope: CoreScope, controller: ShortcutController, shortcutInfo: ShortcutInfo): AppEntry =
    ShortcutInfoEntry(coreScope, controller, shortcutInfo)

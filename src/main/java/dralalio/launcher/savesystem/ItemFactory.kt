/*
 * Builds and edits the records a launcher stores for widgets, installed-app entries,
 * SesameShortcut shortcuts and legacy install-shortcut intents. Each build method reads labels,
 * user serials, icons and intents from its source, formats the label through the LabelFormatter
 * and fills a ResourceRecord or WidgetEntity. Of the shown methods, only createWidgetEntity writes
 * to the database. The app, shortcut and intent builders find an app id through resolveItemId,
 * though the app builder does so only when bitmapAllocator is true. The editing helpers keep the
 * bit flags in level in step with the fields they swap, so a custom label or icon can later be
 * reverted from the saved originals.
 */
package dralalio.launcher.savesystem

import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Parcelable
import dralalio.launcher.core.CoreScope
import dralalio.launcher.icon.BitmapDrawableBase
import dralalio.launcher.icon.IconFactory
import dralalio.launcher.util.ComponentKey
import dralalio.launcher.util.EncodedBitmap
import dralalio.launcher.util.LauncherUtil
import kotlin.math.roundToInt
import ninja.sesame.lib.bridge.v1.SesameShortcut
import ninja.sesame.lib.bridge.v1.ShortcutAction
import unnamed.AppEntry
import unnamed.LabelFormatter
import unnamed.LabelSanitizer
import unnamed.ResourceRecord
import unnamed.WidgetCell
import unnamed.WidgetEntity

object ItemFactory {
    /**
     * Fills a WidgetEntity with id 0 from the provider info, using a per-profile user label and
     * the profile's serial, and throws EntityException when the provider is null.
     */
    private fun buildWidgetEntity(
        core: CoreScope,
        formatter: LabelFormatter,
        info: AppWidgetProviderInfo,
        index: Int
    ): WidgetEntity {
        val pmL = core.context
        val providerComp = info.provider ?: throw EntityException("provider null")

        val userLabel = core.userManager.userLabel(info.loadLabel(pmL.packageManager), info.profile)
        // The height field is the scaled-down minHeight divided by unitSize and rounded, so a
        // scaled height of 150 with a unit of 50 stores 3.
        val entity = WidgetEntity(
            0,
            providerComp.packageName,
            providerComp.className,
            core.userManager.serialOf(info.profile),
            System.currentTimeMillis(),
            index,
            userLabel,
            formatter.format(userLabel),
            100,
            (core.layoutMetrics.scaleDown(info.minHeight) / core.layoutMetrics.unitSize).roundToInt(),
            0,
            0
        )

        return entity
    }

    /**
     * Inserts the entity first, then asks itemStore.allocateId for an id keyed by its appWidgetId.
     * If no id comes back, the EntityException is thrown after the row has already been inserted.
     */
    fun createWidgetEntity(
        core: CoreScope,
        formatter: LabelFormatter,
        info: AppWidgetProviderInfo,
        index: Int
    ): WidgetCell {
        val entity = buildWidgetEntity(core, formatter, info, index)
        val itemDao = core.database.itemStore
        itemDao.insert(entity)

        val itemId = itemDao.allocateId(entity.appWidgetId) ?: throw EntityException("no id allocated")

        entity.id = itemId

        // The id is written onto the entity before it is wrapped, so the WidgetCell sees the
        // allocated id rather than 0.
        return WidgetCell(core, entity)
    }

    /**
     * Maps an AppEntry onto a ResourceRecord: kind holds the caller's index, title the package
     * name, subtitle the class name, expiryTime the user serial, token the entry id and text the
     * label. Throws EntityException when no user matches the serial.
     */
    @JvmStatic
    fun buildAppItem(
        core: CoreScope,
        formatter: LabelFormatter,
        entry: AppEntry,
        bitmapAllocator: Boolean,
        cacheCache: ComponentKey? = null,
        index: Int = 0
    ): ResourceRecord {
        val serial = entry.serial
        LauncherUtil.checkSerialNumber(serial)
        val user = core.userManager.userForSerial(entry.serial) ?: throw EntityException("user not found")

        // The icon is loaded at the save core's density and badged for the entry's user; a null
        // icon leaves payload null and flags 0.
        val icon = entry.loadIcon(core.saveCore.iconDensity)?.let {
            IconFactory.createBadgedIcon(core.saveCore, it, user)
        }

        val title = entry.label?.toString() ?: ""
        val appName = entry.packageName
        val appCompName = entry.component?.className
        val persistedItemId = 0

        // An existing app id is looked up only when bitmapAllocator is true; otherwise index and
        // order are both 0.
        val finalItemId = if (bitmapAllocator) {
            resolveItemId(core, cacheCache, appName, appCompName, serial)
        } else {
            persistedItemId
        }

        val type = entry.id
        val footer = formatter.format(title)
        val subtitle = entry.longLabel?.toString()
        val iconOrientation = icon?.bitmapBytes
        val iconWidth = icon?.bitmapSize ?: 0

        // Bits 4, 8 and 16 mark a dynamic entry, a disabled entry and one declared in the
        // manifest.
        val baseFlags =
                (if (entry.isDynamic) 4 else 0) or
                        (if (!entry.isEnabled) 8 else 0) or
                        (if (entry.isDeclaredInManifest) 16 else 0)

        // Bit 2 marks a pinned entry and bit 32 a selected one, so a pinned, dynamic, enabled
        // entry gets level 2 or 4, which is 6.
        val kind =
                (if (entry.isPinned) 2 else 0) or
                        baseFlags or
                        (if (entry.isSelected) 32 else 0)

        val order = entry.rank

        val tags = entry.tags
        // Newlines inside a tag become spaces, so splitting detail on newlines gives back the same
        // number of tags: ["a", "b\nc"] is stored as "a\nb c".
        val tagsStr = if (tags.isEmpty()) "" else tags.joinToString("\n", transform = { tag -> tag.replace('\n', ' ') })

        val intentUrisSet = entry.intents
        // Each intent is stored as its toUri(0) form, one per line, and an empty set gives an
        // empty string.
        val intents =
                if (intentUrisSet.isEmpty()) ""
                else intentUrisSet.joinToString("\n", transform = { intent -> intent.toUri(0) })

        val created = entry.timestamp
        return ResourceRecord(
            kind = index,
            title = appName,
            subtitle = appCompName,
            expiryTime = serial,
            token = type,
            text = title,
            footer = footer,
            level = kind,
            payload = iconOrientation,
            flags = iconWidth,
            gravity = order,
            detail = tagsStr,
            url = subtitle,
            summary = intents,
            createdAt = created,
            capacity = 0,
            index = finalItemId,
            order = finalItemId,
            icon = null
        )
    }

    /**
     * Carries the user's position, ordering and customizations from src onto dest. Both records
     * must have index 0, otherwise it throws IllegalStateException. Bits are ORed, so dest keeps
     * its own flags: src level 0xC2 and dest level 0x04 give 0x04 or 0x40 or 0x80, which is 0xC4.
     */
    fun copyItemFields(src: ResourceRecord, dest: ResourceRecord) {
        if (!(src.index == 0 && dest.index == 0)) {
            throw IllegalStateException("Check failed.")
        }

        val levle = src.level
        dest.position = src.position
        dest.gravity = src.gravity
        dest.order = src.order

        // bit 0x20, the custom icon (0x40) and the custom label (0x80) are taken over from src
        dest.level =
                dest.level or
                        (levle and 0x20) or
                        (levle and 0x40) or
                        (levle and 0x80)

        // Without the custom-icon bit on src, dest keeps its own payload and flags.
        if (levle and 0x40 == 0x40) {
            dest.payload = src.payload
            dest.flags = src.flags
        }

        if (levle and 0x80 == 0x80) {
            dest.text = src.text
            dest.footer = src.footer
        }

        // The saved originals in signature, count and hint are copied regardless of flags, so a
        // later revert on dest restores the values that src kept.
        dest.signature = src.signature
        dest.count = src.count
        dest.hint = src.hint
        dest.summary = src.summary
    }

    /**
     * Only bit 2 changes: level 0x86 with enabled false becomes 0x84.
     */
    fun setFlagEnabled(item: ResourceRecord, enabled: Boolean) {
        val current = item.level
        item.level =
                if (enabled) current or 2
                else current and 2.inv()
    }

    /**
     * Setting a label for the first time saves the current text into hint, while setting it again
     * keeps the first saved original. Passing null while the flag is set restores the saved text.
     * Passing null without the flag returns early, leaving footer and level untouched.
     */
    fun setCustomLabel(item: ResourceRecord, formatter: LabelFormatter, text: String?) {
        // 0x80 marks a custom label; the original label is kept in hint
        val subset = (item.level and 0x80) == 0x80
        val has = text != null

        if (has) {
            if (!subset) {
                item.hint = item.text
            }
            item.text = text.toString()
        } else if (subset) {
            // Relies on hint being non-null whenever 0x80 is set; otherwise the non-null assertion
            // throws.
            item.text = item.hint!!
            item.hint = null
        } else {
            return
        }

        val kind = item.level

        item.level = if (has) kind or 0x80 else kind and 0x80.inv()

        // The footer is rebuilt from whichever text is now current, so it matches after both
        // setting and reverting.
        item.footer = formatter.format(item.text)
    }

    /**
     * Follows the same three cases as setCustomLabel. A second custom icon keeps the first saved
     * original in signature and count.
     */
    fun setCustomIcon(item: ResourceRecord, icon: EncodedBitmap?) {
        // 0x40 marks a custom icon; the original icon is kept in originalSignature and originalPayload
        val subset = (item.level and 0x40) == 0x40
        val has = icon != null

        if (has) {
            if (!subset) {
                item.signature = item.payload
                item.count = item.flags
            }

            item.payload = icon!!.bitmapBytes
            item.flags = icon.bitmapSize
        } else if (subset) {
            item.payload = item.signature
            item.flags = item.count
            item.signature = null

            // Count returns to 0 with signature cleared, matching the size used for an absent
            // icon.
            item.count = 0
        } else {
            return
        }

        val kind = item.level

        item.level =
                if (has) kind or 0x40 else kind and 0x40.inv()
    }

    /**
     * Returns the first id found, checking the component key's package, class and user serial,
     * then the package with the class, then the first match by package alone. It returns 0 when
     * nothing matches. A non-null component key must carry a user, or the non-null assertion
     * throws.
     */
    private fun resolveItemId(
        core: CoreScope,
        cacheCache: ComponentKey? = null,
        appName: String? = null,
        appCompName: String? = null,
        serial: Long = core.userManager.currentTime()
    ): Int {
        val dao = core.database.appDao

        if (cacheCache != null) {
            val itemId = dao.findId(
                cacheCache.packageName,
                cacheCache.className,
                core.userManager.serialOf(cacheCache.user!!)
            )
            if (itemId != null) return itemId.toInt()
        }

        // A null package skips both lookups below, so records whose intent names no package get id
        // 0.
        if (appName == null) {
            return 0
        }

        if (appCompName != null) {
            val itemId = dao.findId(appName, appCompName, serial)
            if (itemId != null) return itemId.toInt()
        }

        val itemId = dao.findIdByLabel(appName, serial).firstOrNull()
        return itemId?.toInt() ?: 0
    }

    /**
     * Builds a ResourceRecord with capacity 2 from a SesameShortcut and its action, storing the
     * action intent's URI in summary and the icon URI string in icon. Shortcuts of type
     * appComponent are rejected with EntityException.
     */
    fun buildShortcutItem(
        core: CoreScope,
        formatter: LabelFormatter,
        shortcut: SesameShortcut,
        cacheCache: ComponentKey?,
        action: ShortcutAction,
        index: Int = 0
    ): ResourceRecord {
        val type = shortcut.type

        if (type == "appComponent") {
            throw EntityException("Shortcut is an app")
        }

        val appName = shortcut.packageName
        // The component string is parsed with ComponentName.unflattenFromString; if it cannot be
        // parsed, the class is null and only the package lookup can match.
        val appCompName =
        shortcut.componentName?.let { ComponentName.unflattenFromString(it)?.className }
        val itemId =
        resolveItemId(core, cacheCache, appName, appCompName)

        // The three one-time types get a sanitized label and level 0x100; every other type keeps
        // its plain label and level 0.
        val isOneTimeShortcut =
        type == "quickSearch" ||
                type == "tempDeepLink" ||
                type == "suggestion"

        val title =
        if (isOneTimeShortcut) LabelSanitizer.sanitize(shortcut.plainLabel) else shortcut.plainLabel

        return ResourceRecord(
        kind = index,
        capacity = 2,
        order = itemId,
        index = itemId,
        title = appName ?: "",
        subtitle = appCompName,
        expiryTime = core.userManager.currentTime(),
        token = shortcut.type,
        detail = "",
        text = title,
        hint = null,
        footer = formatter.format(title),
        level = if (isOneTimeShortcut) 0x100 else 0,
        payload = null,
        flags = 0,
        summary = action.intent.toUri(0),
        icon = shortcut.iconUri?.toString(),
        createdAt = System.currentTimeMillis()
        )
    }

    /**
     * Builds a ResourceRecord with capacity 1 from an install-shortcut intent, taking the label,
     * launch intent and icon from its extras.
     */
    fun buildIntentItem(
        core: CoreScope,
        formatter: LabelFormatter,
        data: Intent,
        index: Int = 0
    ): ResourceRecord {
        // Each of the three extras must pass isParcelableExtraOfType for its expected class, or
        // the whole intent is rejected.
        if (
        !LauncherUtil.isParcelableExtraOfType(
                data,
                Intent.EXTRA_SHORTCUT_INTENT,
                Intent::class.java
        ) ||
                !LauncherUtil.isParcelableExtraOfType(
                        data,
                        Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                        Intent.ShortcutIconResource::class.java
                ) ||
                !LauncherUtil.isParcelableExtraOfType(
                        data,
                        Intent.EXTRA_SHORTCUT_ICON,
                        Bitmap::class.java
                )
        ) {
            throw EntityException("shortcut intent invalid")
        }

        val shortcutIntent =
                data.getParcelableExtra<Intent>(Intent.EXTRA_SHORTCUT_INTENT)
                        ?: throw EntityException("launch intent null")

        // The package comes from the component when present, else from the intent's package; if
        // both are null, title is empty and the id stays 0.
        val appName = shortcutIntent.component?.packageName ?: shortcutIntent.`package`
        var icon: EncodedBitmap? = null
        var resourceName: String? = null

        // A bitmap extra takes precedence. Otherwise the icon resource is loaded through the save
        // core and its resource name is kept in the record's icon field. Either way, the drawable
        // is badged for the current user handle.
        data.getParcelableExtra<Parcelable>(Intent.EXTRA_SHORTCUT_ICON).let {
            var drawable: Drawable? = null
            if (it is Bitmap) {
                drawable = BitmapDrawableBase(it)
            } else {
                val t = data.getParcelableExtra<Parcelable>(Intent.EXTRA_SHORTCUT_ICON_RESOURCE)
                if (t is Intent.ShortcutIconResource) {
                    resourceName = t.resourceName
                    drawable = core.saveCore.loadShortcutIcon(t, 0)
                }
            }

            icon = drawable?.let { loaded ->
                IconFactory.createBadgedIcon(core.saveCore, loaded, core.userManager.userHandle())
            }
        }

        val timestamp = core.userManager.currentTime()
        val title = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME)
                ?: throw EntityException("shortcut doesn't have a label")

        val itemId =
        resolveItemId(core, null, appName)

        // The flag is added before serialization, so the stored URI carries FLAG_ACTIVITY_NEW_TASK
        // when it is launched later.
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        // Any serialization failure is rethrown as EntityException, so callers handle a single
        // exception type for every rejected shortcut.
        val shortcutIntentStr =
                try {
                    shortcutIntent.toUri(0)
                } catch (e: Exception) {
                    throw EntityException("shortcut intent couldn't be serialized.")
                }

        return ResourceRecord(
            kind = index,
            capacity = 1,
            order = itemId,
            index = itemId,
            title = appName ?: "",
            expiryTime = timestamp,
            subtitle = null,
            token = "",
            summary = shortcutIntentStr,
            detail = "",
            text = title,
            hint = null,
            level = 0,
            footer = formatter.format(title),
            payload = icon?.bitmapBytes,
            flags = icon?.bitmapSize ?: 0,
            createdAt = System.currentTimeMillis(),
            icon = resourceName
        )
    }
}

// The names the tasks and screens use for the factories
typealias WidgetEntityFactory = ItemFactory
/**
 * Like the alias above, these three resolve to ItemFactory itself, so calls through any of them
 * reach the same methods.
 */
typealias ShortcutEntityFactory = ItemFactory
typealias ShortcutItemFactory = ItemFactory
typealias ItemBuilder = ItemFactory
typealias ItemInfoBuilder = AppItemFactory

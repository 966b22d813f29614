/*
 * Represents a launcher shortcut item built from a ResourceRecord and opens it according to the
 * record's action type. The constructor passes the record's title, expiry time and kind to the
 * parent, then bind copies the record's capacity into actionType and its level into flags, and
 * parses the record's summary into intents. Icons come from a record passed in directly, or from
 * one looked up in the save store by itemData.x; flag bits choose between a search, system,
 * shortcut, serialized or default link icon. open dispatches on actionType, or shows the shortcut
 * error when the item is disabled.
 */
package unnamed

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat

import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.core.CoreScope
import dralalio.launcher.icon.ImageSerializerObj
import dralalio.launcher.savesystem.sql.PackedIntPair
import dralalio.launcher.scrollbar.ScrollbarSection
import dralalio.launcher.util.ActivityOptionsHelper
import dralalio.launcher.util.IconUtils
import dralalio.launcher.util.PackageUserKey
import dralalio.launcher.util.SwitchCaseException
import dralalio.launcher.util.Version
import dralalio.launcher.util.getViewRect

import java.net.URISyntaxException

class ShortcutItem(context: CoreScope, record: ResourceRecord) : ItemInfo2(
    context,
    PackageUserKey(context, record.title, record.expiryTime),
    PackedIntPair(record.kind, 2)
) {

    val shortcutId: String = record.token
    var actionType: Int = 0
        private set
    var flags: Int = 0
        private set
    /**
     * Cleared by bind when flag bit 8 is set; while false, open only shows the shortcut error
     * message.
     */
    private var enabled: Boolean = true
    /**
     * Empty until bind sees a non-empty summary; a later bind with an empty summary keeps the
     * previous array.
     */
    private var intents = arrayOf<Intent>()

    /**
     * This init block must stay below the shortcutId initializer, because initializers run in
     * order and bind's require reads shortcutId.
     */
    init {
        bind(record)
    }

    fun loadIcon(record: ResourceRecord): Drawable {
        // Generated icons apply only to records with capacity 2 whose level lacks bit 0x40; for
        // example, level 0x100 gives the tinted search icon, while level 0x140 skips to the
        // payload.
        if (record.capacity == 2) {
            if (record.level and 0x40 != 64) {
                if (record.level and 0x100 == 256) {
                    val icon = context.getDrawable(R.drawable.ic_outline_search_24dp)!!
                    return IconUtils.tintIcon(launcher, icon, iconPath)
                }
                // Any action other than "open" is passed on as the name of a system icon.
                if (record.action != "open") {
                    return IconUtils.getSystemIcon(launcher, record.action, iconPath)
                }
                val uri = record.icon?.let { Uri.parse(it) }
                return IconUtils.getShortcutIcon(launcher, uri, record.text, iconPath)
            }
        }

        // Fallback order is the serialized image in the payload, then the tinted link drawable.
        val packed = record.payload
        if (packed != null) {
            val icon = ImageSerializerObj.fromBytes(packed)
            if (icon != null) {
                return icon
            }
        }

        val icon = context.getDrawable(R.drawable.ic_baseline_link_24px)!!
        return IconUtils.tintIcon(launcher, icon, iconPath)
    }

    fun bind(record: ResourceRecord) {
        // This is a precondition: rebinding is only allowed with a record for the same token.
        require(shortcutId == record.token) { "Shortcut id doesn't match" }

        actionType = record.capacity
        flags = record.level

        setup(
            record.kind,
            record.text,
            record.footer,
            null,
            0,
            ScrollbarSection.fromName(record.footer),
            record.position,
            0
        )

        // For example, flags 0x0A has bit 8 set, so the item is disabled.
        enabled = flags and 8 != 8
        if (record.summary.isNotEmpty()) {
            // one intent URI per line
            val lines = record.summary.split("\n")
            // Lines that fail to parse are dropped, so intents can be shorter than lines.
            val intents = ArrayList<Intent>(lines.size)
            for (i in lines.indices) {
                val line = lines[i]
                var intent: Intent? = null
                try {
                    intent = Intent.parseUri(line, 0)
                    if (i == 0) {
                        intent!!.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                } catch (e1: URISyntaxException) {
                }

                if (intent != null) {
                    intents.add(intent)
                }
            }
            this.intents = intents.toTypedArray()
        }
    }

    override fun needsRefresh(): Boolean {
        // This is the same bit that makes the record-based loadIcon skip the generated icons.
        return flags and 0x40 == 64
    }

    override fun loadIcon(): Drawable? {
        var icon: Drawable? = null
        try {
            // A missing record or any exception during lookup or decoding yields a null icon.
            val record = launcher.database.saveStore.findById(itemData.x)
            if (record != null) {
                icon = loadIcon(record)
            }
        } catch (e: Exception) {
            // no icon available
        }
        return icon
    }

    override fun isImageAsync(): Boolean = isDraggable

    val isDynamic: Boolean
        get() = flags and 2 == 2

    override fun open(appComponent: AppComponent, v: View?, appItem: AppItem?, optsBundle: Bundle?) {
        if (!enabled) {
            appComponent.shortcutManager.showShortcutErrorMessage(this)
            return
        }

        when (actionType) {
            // Below SDK 25, type 0 does nothing and openWith is not called.
            0 -> if (Version.sdkAtLeast25) {
                val rect = if (v != null) v.getViewRect() else null
                val success = appComponent.shortcutManager.startShortcut(
                    utils.packageName, shortcutId, rect,
                    ActivityOptionsHelper.instance.makeScaleUpOptions(v),
                    utils.user ?: appComponent.userProfiles.defaultUser
                )
                // openWith runs only after the shortcut manager reports a successful start.
                if (success) {
                    openWith(appComponent, appItem)
                }
            }
            1 -> try {
                if (intents.size == 1) {
                    ContextCompat.startActivity(context, intents.first(), optsBundle)
                } else {
                    ContextCompat.startActivities(context, intents, optsBundle)
                }
                openWith(appComponent, appItem)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
                ErrorReporter.showActivityNotAvailableError(context)
            } catch (e: Exception) {
                e.printStackTrace()
                ErrorReporter.showActivityNotAvailableError(context)
            }

            2 -> {
                // With no parsed intents, the error is logged and openWith is skipped.
                if (intents.isEmpty()) {
                    ErrorReporter.showUnknownErrorAndLog(context, RuntimeException("no intent found"))
                    return
                }
                appComponent.shortcutManager.startIntent(intents.first())
                openWith(appComponent, appItem)
            }
            3 -> {
                // This case requires a non-null view, because v is force-unwrapped here.
                appComponent.themeManager.open(this, v!!)
            }
            else -> throw SwitchCaseException(actionType)
        }
    }

    override fun toString(): String =
        "Hg/l3gm+ZuAGdVIL(${super.toString()} Pg/l3gm+ZuAGfw='$shortcutId')"

}

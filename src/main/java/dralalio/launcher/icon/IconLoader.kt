/*
 * Loads and draws launcher app icons. For each activity it picks a drawable from the selected icon
 * pack, then from a round icon declared in the app's manifest, then from the system icon, and
 * draws it into a fixed-size square bitmap; icons for non-primary users also get the system user
 * badge. The icon size and the density used to fetch drawables are derived from the size-type
 * preference at construction and again on setIconSizeType. The pack is loaded lazily once per
 * selection: setIconPack clears the loaded flag, rewrites the preferences and drops the cached
 * icon lists, so the next getIconPack call reloads. Companion helpers convert between drawables,
 * bitmaps and PNG bytes.
 */
package dralalio.launcher.icon

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.LauncherActivityInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.PaintDrawable
import android.os.UserHandle
import android.view.View

import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.core.BootContext
import dralalio.launcher.core.CoreScope
import dralalio.launcher.util.EncodedBitmap
import dralalio.launcher.util.SwitchCaseException

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

import unnamed.ErrorReporter
import unnamed.IconPackChangedEvent
import unnamed.ItemInfo2
import unnamed.UserHandleCache

class IconLoader(
        private val settings: BootContext.AppDependencies,
        private val userHelper: UserHandleCache) {

    private val context: Context = settings.context
    private val packageManager: PackageManager = context.packageManager
    /**
     * Set by the first getIconPack call and cleared only by setIconPack. A pack that failed to
     * load therefore stays null until a new pack is selected.
     */
    private val initialized = AtomicBoolean(false)
    private var iconPack: IconPackIcon? = null
    /**
     * Icon lists kept for one pack only; getCachedIcons and setCachedIcons check them against the
     * package stored in preferences.
     */
    private var cachedIcons: List<IconList>? = null
    /**
     * Pixel size of an app icon, from iconSizeDimension.
     */
    var iconSize = 0
        private set
    /**
     * Density bucket passed to the drawable lookups, from closestDensity(iconSize).
     */
    var iconDensity: Int = 0
        private set

    /**
     * These preference-backed values are read again on every access, so a change in preferences
     * shows up immediately.
     */
    val useRoundIcons: Boolean
        get () = settings.preferences.getBoolean(
                "dralalio.launcher.key.USE_ROUND_ICONS",
                false)

    val iconPackPackage: String?
        get () = settings.preferences.getString(
                "dralalio.launcher.key.ICON_PACK_PACKAGE",
                null)

    val iconSizeType: Int
        get () = settings.preferences.getInt(
                "dralalio.launcher.key.ICON_SIZE_TYPE",
                defaultIconSizeType)

    /**
     * Fallback for iconSizeType when the preference has never been written.
     */
    val defaultIconSizeType: Int
        get () = context.resources
                .getInteger(R.integer.default_icon_size_type)

    init {
        // iconSize must be assigned first because iconDensity is derived from it.
        this.iconSize = iconSizeDimension(this.iconSizeType)
        this.iconDensity = closestDensity(iconSize)
    }

    /** The selected icon pack, under the name the settings preview uses. */
    fun iconPackIcon() = getIconPack()

    @Synchronized
    fun getIconPack(): IconPackIcon? {
        // getAndSet lets only the first call after a reset do the load; later calls return the
        // stored result, including null. @Synchronized stops two threads from loading at the same
        // time.
        if (initialized.getAndSet(true)) {
            return iconPack
        }

        // With no pack selected, null is stored and the flag stays set, so the lookup is not
        // repeated.
        val packPackage = iconPackPackage ?: return null.also {
            iconPack = null
        }

        // Any failure while loading is treated as "no pack", and that null is cached like a real
        // result.
        val pack = try {
            IconPack.load(context, packPackage)
        } catch (e: Exception) {
            null
        }
        iconPack = pack
        return pack
    }

    /**
     * The icons a custom icon for [item] is picked from: the icon pack in use, else the resources of the
     * item's own app, which its current icon comes from; null when the app is gone.
     */
    fun loadIcon(item: ItemInfo2): IconPackReader? = getIconPack() ?: try {
        IconPackReader(context, packageManager.getResourcesForApplication(item.iconPath), item.iconPath)
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }

    /**
     * Updates only the in-memory size and density; the size-type preference is left unchanged.
     */
    fun setIconSizeType(iconSizeType: Int) {
        this.iconSize = iconSizeDimension(iconSizeType)
        this.iconDensity = closestDensity(this.iconSize)
    }

    /**
     * Accepts size types -1 through 6; any other value throws SwitchCaseException.
     */
    fun iconSizeDimension(sizeType: Int): Int {
        return context.resources.getDimensionPixelSize(
                when (sizeType) {
                    -1 -> R.dimen.app_icon_size_a
                    0 -> R.dimen.app_icon_size_b
                    1 -> R.dimen.app_icon_size_c
                    2 -> R.dimen.app_icon_size_d
                    3 -> R.dimen.app_icon_size_e
                    4 -> R.dimen.app_icon_size_f
                    5 -> R.dimen.app_icon_size_g
                    6 -> R.dimen.app_icon_size_h
                    else -> throw SwitchCaseException(sizeType)
                }
        )
    }

    fun setViewSize(iconView: View, dimen: Int = this.iconSize) {
        // The params are written back so that the view relayouts. The view must already have
        // layout params.
        val layoutParams = iconView.layoutParams
        layoutParams.height = dimen
        layoutParams.width = dimen
        iconView.layoutParams = layoutParams
    }

    /** Gives the background view of an info row the rounded box of the home screen's cards. */
    fun applyBackground(view: View) = view.setBackgroundResource(R.drawable.box_background_rounded)

    // Lowest screen density at which a 48dp icon is at least the given pixel size
    fun closestDensity(value: Int): Int {
        // These are the standard Android density buckets, from ldpi up to xxxhdpi.
        val densities = intArrayOf(120, 160, 213, 240, 320, 480, 640)
        val density = 48f

        // 640 is the result when no bucket is large enough, i.e. when value is above 48 * 640 /
        // 160 = 192.
        var match = 640
        // The loop walks from the highest bucket down and overwrites match each time the test
        // passes, so the lowest passing bucket wins. For value 144: 640 gives 192 and 480 gives
        // exactly 144, both pass; 320 gives 96 and fails, so the result is 480.
        for (i in densities.indices.reversed()) {
            if (density * densities[i] / 160 >= value) {
                match = densities[i]
            }
        }

        return match
    }

    fun loadIcon(
            scope: CoreScope,
            info: LauncherActivityInfo,
            iconPack: IconPackIcon?,
            defaultDrawable: Drawable?,
            useRound: Boolean
    ): EncodedBitmap? {
        val compName = info.componentName

        // A non-null defaultDrawable skips every lookup and is only rendered and badged.
        if (defaultDrawable == null) {
            var icon: Drawable? = null
            // Becomes true when a pack is active but has no icon for this component. The fallback
            // icon found below is then passed through the pack's wrapDrawable, while the pack's
            // own icons are used unchanged.
            var priority = false

            if (iconPack != null) {
                icon = iconPack.loadComponentIcon(compName)
                if (icon == null) {
                    priority = true
                }
            }

            // The manifest round icon is tried only when the pack gave nothing.
            if (icon == null && useRound) {
                icon = this.loadRoundIconFromManifest(compName)
            }

            if (icon == null) {
                try {
                    // A missing resource is logged and handled like a missing icon, so the method
                    // can still return null.
                    icon = info.getIcon(this.iconDensity)
                } catch (e: Resources.NotFoundException) {
                    ErrorReporter.logExceptionDetails(e)
                }

            }

            if (priority && icon != null && iconPack != null) {
                icon = iconPack.getOrCreateIcon(scope).wrapDrawable(icon)
            }

            // Reached only when the pack, the round icon and the system icon all failed.
            if (icon == null) {
                return null
            }
            return this.createBadgedIcon(icon, info.user)
        }

        return this.createBadgedIcon(defaultDrawable, info.user)
    }

    private fun createIconBitmap(icon: Drawable, shouldScale: Boolean): Bitmap {
        // A non-positive intrinsic height, as with drawables that have no size, is treated as
        // square.
        val iconAspectRatio = if (icon.intrinsicHeight > 0) {
            icon.intrinsicWidth.toFloat() / icon.intrinsicHeight
        } else {
            1f
        }

        // The output is always a square of R.dimen.app_icon_size, not iconSize.
        val iconHeight = context.resources.getDimensionPixelSize(R.dimen.app_icon_size)
        val iconWidth = iconHeight

        // Example with size 100 and ratio 2: newWidth is 100 and newHeight is 50. These sizes are
        // only applied as the intrinsic size of a PaintDrawable.
        val newWidth = if (iconAspectRatio < 1) (iconWidth * iconAspectRatio).toInt() else iconWidth
        val newHeight = if (iconAspectRatio > 1) (iconHeight / iconAspectRatio).toInt() else iconHeight

        if (icon is PaintDrawable) {
            icon.intrinsicWidth = newWidth
            icon.intrinsicHeight = newHeight
        } else if (icon is BitmapDrawable) {
            val bitmapDrawable = icon as BitmapDrawable?
            val bitmap = bitmapDrawable!!.bitmap
            // A bitmap with no density is given the display density, so it is scaled like
            // screen-density artwork.
            if (bitmap != null && bitmap.density == Bitmap.DENSITY_NONE) {
                bitmapDrawable.setTargetDensity(context.resources.displayMetrics)
            }
        }

        val bitmap = Bitmap.createBitmap(iconWidth, iconHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        // When shouldScale is set, IconScale supplies the factor for this size and icon. Scaling
        // about the canvas centre keeps the icon centred.
        val scale = if (shouldScale) IconScale.forSize(iconWidth).scaleFor(icon) else 1f

        canvas.scale(scale, scale, (canvas.width / 2).toFloat(), (canvas.height / 2).toFloat())

        // Non-square icons keep their ratio and are centred. On a 100px canvas, ratio 2 gives
        // bounds (0, 25, 100, 75) and ratio 0.5 gives (25, 0, 75, 100).
        if (iconAspectRatio == 1f) {
            icon.setBounds(0, 0, canvas.width, canvas.height)
        } else if (iconAspectRatio > 1) {
            val iconW = canvas.height / iconAspectRatio
            val iconH = canvas.height
            val iconX = (canvas.height - iconW).toInt() / 2
            icon.setBounds(0, iconX, iconH, iconX + iconW.toInt())
        } else if (iconAspectRatio < 1) {
            val iconW = canvas.width * iconAspectRatio
            val iconH = canvas.width
            val iconX = (canvas.width - iconW).toInt() / 2
            icon.setBounds(iconX, 0, iconX + iconW.toInt(), iconH)
        }

        icon.draw(canvas)
        return bitmap
    }

    fun createBadgedIcon(
            icon: Drawable,
            user: UserHandle,
            shouldScale: Boolean = true
    ): EncodedBitmap {
        var bitmap = this.createIconBitmap(icon, shouldScale)
        // Only non-primary users get a badge. If the badged drawable cannot be turned into a
        // bitmap, the unbadged bitmap is kept.
        if (!userHelper.isPrimaryUser(user)) {
            val drawable = packageManager.getUserBadgedIcon(BitmapIconDrawable(bitmap), user)
            bitmap = drawableToBitmap(drawable) ?: bitmap
        }
        return EncodedBitmap(bitmap)
    }

    /**
     * Parses the package's compiled manifest and keeps the attributes of each start tag in attrs.
     * Only tags that have an icon attribute are checked. The application tag sets the default
     * roundIcon. An activity or activity-alias whose name equals the class name replaces that
     * default, even with null when it has no roundIcon, and ends the scan.
     */
    private fun loadRoundIconFromManifest(name: ComponentName): Drawable? {
        val attrs = HashMap<String, String>()
        try {
            val res = packageManager.getResourcesForApplication(name.packageName)
            val parser = res.assets.openXmlResourceParser("AndroidManifest.xml")

            var roundIcon: String? = null

            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType != XmlPullParser.START_TAG) {
                    continue
                }

                val tag = parser.name

                val len = parser.attributeCount
                for (i in 0 until len) {
                    attrs[parser.getAttributeName(i)] = parser.getAttributeValue(i)
                }

                var doBreak = false
                if (attrs.containsKey("icon")) {
                    if (tag == "application") {
                        roundIcon = attrs["roundIcon"]
                    } else if ((tag == "activity" || tag == "activity-alias")
                            && attrs.containsKey("name") && attrs["name"] == name.className
                    ) {
                        roundIcon = attrs["roundIcon"]
                        doBreak = true
                    }
                }

                if (doBreak) {
                    break
                }

                attrs.clear()
            }

            parser.close()

            return if (roundIcon != null) {
                // The value is expected to be one leading character followed by a decimal resource
                // id; any other form ends in a caught exception and a null result.
                val resId = java.lang.Integer.parseInt(roundIcon.substring(1))
                res.getDrawableForDensity(resId, iconDensity, null)
            } else null
        } catch (e: PackageManager.NameNotFoundException) {
        } catch (e: Resources.NotFoundException) {
        } catch (e: IOException) {
        } catch (e: XmlPullParserException) {
        } catch (e: NumberFormatException) {
        } catch (e: IndexOutOfBoundsException) {
        }

        return null
    }

    fun loadShortcutIcon(icon: Intent.ShortcutIconResource, density: Int): Drawable? {
        try {
            val res = packageManager
                    .getResourcesForApplication(icon.packageName)
            if (res != null) {
                // getIdentifier resolves the full resource name. An unknown name gives 0, which
                // makes getDrawableForDensity throw; the catch below turns that into null.
                val id = res.getIdentifier(
                        icon.resourceName, null, null)
                return res.getDrawableForDensity(id, density, null)
            }
        } catch (e: Exception) {
        }

        return null
    }

    fun getCachedIcons(reader: IconPackReader): List<IconList>? {
        // Cached lists belong only to the pack currently in preferences; for any other reader
        // there is nothing to return.
        if (this.iconPackPackage != reader.packageName) {
            return null
        }

        return this.cachedIcons
    }

    fun setCachedIcons(reader: IconPackReader, cachedIcons: List<IconList>) {
        // Lists for a pack other than the selected one are ignored.
        if (this.iconPackPackage != reader.packageName) {
            return
        }

        this.cachedIcons = cachedIcons
    }

    fun setIconPack(component: AppComponent, pack: IconPackInfo?) {
        // Reset before the preference write, so the next getIconPack call loads the new selection.
        // A null pack writes null for both keys, which removes them.
        initialized.set(false)
        component.preferences.edit()
                .putString("dralalio.launcher.key.ICON_PACK_PACKAGE", pack?.packageName)
                .putString("dralalio.launcher.key.ICON_PACK_LABEL", pack?.label)
                .apply()
        clearCache()
        IconPackChangedEvent(component, IconPackChangedEvent.Target.APP_ICONS)
    }

    /** Selects [pack] as the icon pack, see [setIconPack]. */
    fun save(component: AppComponent, pack: IconPackInfo?) = setIconPack(component, pack)

    /** The icon bitmap of [icon] for [user], see [createBadgedIcon]. */
    fun createIconBitmap(icon: Drawable, user: UserHandle): EncodedBitmap = createBadgedIcon(icon, user)

    private fun clearCache() {
        cachedIcons = null
    }

    companion object {
        /** [IconLoader.createBadgedIcon] of [loader]. */
        fun createBadgedIcon(loader: IconLoader, icon: Drawable, user: UserHandle): EncodedBitmap =
            loader.createBadgedIcon(icon, user)

        /** Sizes [view] to the icon size of [loader]. */
        fun setViewSize(loader: IconLoader, view: View) = loader.setViewSize(view)

        fun encodeBitmap(bitmap: Bitmap): ByteArray? = bitmapToPngBytes(bitmap)

        /** The icon stored as [bytes], see [decodeBitmap]. */
        fun fromBytes(bytes: ByteArray?): BitmapDrawableBase? = decodeBitmap(bytes)

        fun decodeIcon(bytes: ByteArray?): BitmapDrawableBase? = decodeBitmap(bytes)

        /**
         * Returns the existing bitmap of a bitmap-backed drawable. Any other drawable is drawn
         * into a new bitmap at its intrinsic size.
         */
        fun drawableToBitmap(drawable: Drawable?): Bitmap? {
            if (drawable == null) {
                return null
            }

            if (drawable is BitmapDrawableBase) {
                return drawable.bitmap
            }

            if (drawable is BitmapDrawable) {
                drawable.bitmap?.let { return it }
            }

            val created: Bitmap? = if (drawable.intrinsicWidth > 0 && drawable.intrinsicHeight > 0) {
                Bitmap.createBitmap(
                        drawable.intrinsicWidth,
                        drawable.intrinsicHeight,
                        Bitmap.Config.ARGB_8888
                )
            } else {
                // Drawables with no intrinsic size are drawn into a 1x1 bitmap.
                Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
            }

            return created?.also { bitmap ->
                val canvas = Canvas(bitmap)
                drawable.setBounds(0, 0, canvas.width, canvas.height)
                drawable.draw(canvas)
            }
        }

        fun bitmapToPngBytes(bitmap: Bitmap): ByteArray? {
            return try {
                // The buffer is presized to the raw ARGB size, for example 192 * 192 * 4 = 147456
                // bytes for a 192px icon. The quality argument has no effect for lossless PNG.
                val qtyOctetsResize = bitmap.width * bitmap.height * 4
                val out = ByteArrayOutputStream(qtyOctetsResize)
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                out.flush()
                out.close()
                out.toByteArray()
            } catch (e: IOException) {
                ErrorReporter.logExceptionWithMessage(e, "Could not write bitmap")
                null
            }
        }

        fun decodeBitmap(bitmap: ByteArray?): BitmapDrawableBase? {
            if (bitmap == null) {
                return null
            }
            // Both undecodable data, which BitmapFactory reports as null, and decoder exceptions
            // end as a null result rather than an error.
            val bitmapDecoded = try {
                BitmapFactory.decodeByteArray(bitmap, 0, bitmap.size, null)
            } catch (detail: Exception) {
                null
            }

            return bitmapDecoded?.let { BitmapDrawableBase(it) }
        }
    }
}

fun IconLoader.applyIconSize(view: View) {
    // For iconSize 96 this gives 96 * 0.9167 = 88.0032, truncated to 88 pixels.
    this.setViewSize(view, (this.iconSize.toDouble() * 0.9167).toInt())
}

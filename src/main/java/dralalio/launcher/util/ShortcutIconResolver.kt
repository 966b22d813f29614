/*
 * Builds launcher icons for shortcuts and for sms, call and email actions, as badge, letter or
 * inset drawables. getShortcutIcon first tries the icon URI through loadUriIcon, which reads
 * content URIs as bitmaps and android.resource URIs as resources found through a package context,
 * by type and name or by numeric id. Any failure there gives null. The fallback is then a letter
 * from the title, and last a link badge. Tints come from the database's tintColorDao, looked up by
 * package name and myUserSerial(), with the shortcut foreground colour as default.
 */
package dralalio.launcher.util

import unnamed.UserHandleCache
import android.content.ContentResolver
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.provider.MediaStore
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import dralalio.launcher.R
import dralalio.launcher.core.CoreScope
import dralalio.launcher.icon.InsetBitmapDrawable
import dralalio.launcher.imported.ColorUtils
import dralalio.launcher.sesame.IconBadgeDrawable
import dralalio.launcher.sesame.InsetPaddingDrawable
import dralalio.launcher.sesame.LetterDrawable
import unnamed.ContrastColors

/**
 * Holds no fields, so every call reads colours and drawables again from core.context and nothing
 * is cached between calls.
 */
object ShortcutIconResolver {

    /**
     * Returns a scaled [Drawable] icon for the current shortcut.  If the shortcut has failed to
     * provide a valid icon, a letter icon built from the fallback title is returned, or a generic
     * link icon when the title is empty.
     */
    fun getShortcutIcon(
            core: CoreScope, iconUri: Uri?, fallbackTitle: CharSequence, packageName: String?
    ): Drawable {
        val context = core.context

        // Used only by the link badge at the end, since the URI and letter paths return before it.
        val backgroundColor = ContextCompat.getColor(
                context, R.color.sesame_shortcut_background_color
        )

        // Null when there is no URI, when its scheme is neither content nor android.resource, or
        // when loading throws.
        val iconDrawable = iconUri?.let { loadUriIcon(core, it, packageName) }
        if (iconDrawable != null) {
            return iconDrawable
        }

        // An empty title skips to the link badge; for example, the title "Maps" gives a letter
        // icon showing 'M'.
        val fallbackLetter = fallbackTitle.firstOrNull()
        if (fallbackLetter != null) {
            // A stored tint for the package wins, otherwise the foreground colour applies;
            // ContrastColors supplies the letter colour passed with the tint to LetterDrawable.
            val tintColor = packageName?.getTintColor(core)
                    ?: ContextCompat.getColor(context, R.color.sesame_shortcut_foreground_color)
            val contrastColors = ContrastColors(tintColor)
            return LetterDrawable(
                    context, fallbackLetter, contrastColors.primaryColor, tintColor
            )
        }

        // The !! throws if the resource cannot be loaded, and this path is not inside a try.
        val defaultDrawable = context.getDrawable(R.drawable.ic_baseline_link_24px)!!

        val foregroundColor = ContextCompat.getColor(
                context, R.color.sesame_shortcut_foreground_color
        )
        return IconBadgeDrawable(context, defaultDrawable, foregroundColor, backgroundColor)
    }

    /**
     * Maps "sms", "call" and "email" to fixed icons badged in packageName's colours; any other
     * type throws SwitchCaseException, which is not caught here and reaches the caller.
     */
    fun getSystemIcon(core: CoreScope, intentType: String, packageName: String?): Drawable {
        val context = core.context

        val iconDrawable = when (intentType) {
            "sms" -> context.getDrawable(R.drawable.ic_chat_bubble_outline_24px)!!
            "call" -> context.getDrawable(R.drawable.ic_phone_24px)!!
            "email" -> context.getDrawable(R.drawable.ic_mail_outline_white_24dp)!!
            else -> throw SwitchCaseException(intentType)
        }

        return iconDrawable.tintIcon(core, packageName)
    }

    /** The icon of the action [intentType], see [getSystemIcon]. */
    fun resolveIcon(core: CoreScope, intentType: String, packageName: String?): Drawable =
            getSystemIcon(core, intentType, packageName)

    /** [icon] on a badge in the colors of [packageName]. */
    fun tintIcon(core: CoreScope, icon: Drawable, packageName: String?): Drawable = icon.tintIcon(core, packageName)

    /**
     * DrawableCompat.wrap plus mutate gives the icon its own state, so changes made to it do not
     * spread to other drawables loaded from the same resource.
     */
    private fun Drawable.tintIcon(core: CoreScope, packageName: String?): IconBadgeDrawable {
        val context = core.context

        val vectorIcon = DrawableCompat.wrap(this).mutate()

        val backgroundColor = ContextCompat.getColor(
                context, R.color.sesame_shortcut_background_color
        )

        val tintColor = packageName?.getTintColor(core)
                ?: ContextCompat.getColor(context, R.color.sesame_shortcut_foreground_color)
        // The foreground is not the raw tint but what ColorUtils.pickContrastingColor picks from
        // the tint and the badge background.
        val foregroundColor = ColorUtils.pickContrastingColor(
                tintColor, backgroundColor, true, 2.0
        )
        return IconBadgeDrawable(context, vectorIcon, foregroundColor, backgroundColor)
    }

    /**
     * Returns the shortcut's specified tint color, falling back to null when the user has not
     * specified a value or the stored value is transparent.
     */
    private fun String.getTintColor(core: CoreScope): Int? =
            core.database.tintColorDao.lookup(this, core.appInfo.packageName)
                    ?.takeIf { it != Color.TRANSPARENT }

    /**
     * Returns null for any other scheme and catches every exception, including
     * IllegalArgumentException from the resource helpers below, so callers only ever see a
     * drawable or null.
     */
    private fun loadUriIcon(core: CoreScope, iconUri: Uri, packageName: String?): Drawable? {
        val context = core.context

        return try {
            when (iconUri.scheme) {
                ContentResolver.SCHEME_CONTENT -> {
                    // Both non-badge branches shrink the icon by the same 0.9166667f inset factor.
                    val bitmap = MediaStore.Images.Media.getBitmap(context.contentResolver, iconUri)
                    bitmap?.let {
                        InsetBitmapDrawable(
                                bitmap, 0.9166667f
                        )
                    }
                }
                ContentResolver.SCHEME_ANDROID_RESOURCE -> loadResourceIcon(context, iconUri)
                        ?.let { drawable ->
                            if (iconUri.getBooleanQueryParameter("commonIcon", false)) {
                                drawable.tintIcon(core, packageName)
                            } else {
                                InsetPaddingDrawable(drawable, 0.9166667f)
                            }
                        }
                else -> null
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * The URI authority names the package; a URI without one yields null rather than an exception.
     */
    private fun loadResourceIcon(context: Context, iconUri: Uri): Drawable? =
            iconUri.authority
                    ?.let { getPackageContext(context, iconUri, it).run {
                        val resourceId = resolveResourceId(this, iconUri)
                        AppCompatResources.getDrawable(this, resourceId)
                    } }

    /**
     * The launcher's own package uses the given context; otherwise a package context is created
     * with no flags. If that package is not found but its name contains the own package name (own
     * name "a.b", authority "a.b.c"), the own context is used; any other missing package throws
     * IllegalArgumentException.
     */
    private fun getPackageContext(context: Context, iconUri: Uri, packageName: String): Context =
            when (packageName) {
                context.packageName -> context
                else -> try {
                    context.createPackageContext(packageName, 0)
                } catch (e: PackageManager.NameNotFoundException) {
                    if (packageName.contains(context.packageName)) {
                        context
                    } else {
                        throw IllegalArgumentException(
                                "Failed to obtain context or unrecognized Uri format for: $iconUri", e
                        )
                    }
                }
            }


    private fun resolveResourceId(context: Context, iconUri: Uri): Int =
            when (iconUri.pathSegments.size) {
                1 -> parseIdFromUri(iconUri)
                2 -> resolveNamedResourceId(context, iconUri)
                else -> throw IllegalArgumentException("Unrecognized Uri format: $iconUri")
            }

    /**
     * getIdentifier returns 0 when nothing matches, so this tries the authority's package through
     * the package context's resources first, then the framework "android" package, and throws if
     * both give 0.
     */
    private fun resolveNamedResourceId(context: Context, iconUri: Uri): Int {
        val pathSegments = iconUri.pathSegments
        val authority = iconUri.authority
        val resourceType = pathSegments[0]
        val resourceName = pathSegments[1]

        val packageResourceId = context.resources.getIdentifier(
                resourceName, resourceType, authority
        )
        if (packageResourceId != 0) {
            return packageResourceId
        }

        val systemResourceId = Resources.getSystem().getIdentifier(
                resourceName, resourceType, "android"
        )
        if (systemResourceId != 0 ) {
            return systemResourceId
        }
        throw IllegalArgumentException("Failed to find resource id for: $iconUri")
    }

    /**
     * A non-numeric single segment such as /ic_x becomes IllegalArgumentException, which
     * loadUriIcon turns into null.
     */
    private fun parseIdFromUri(iconUri: Uri): Int {
        val pathSegments = iconUri.pathSegments
        return try {
            pathSegments[0].toInt()
        } catch (e: NumberFormatException) {
            throw IllegalArgumentException("Unrecognized Uri format: $iconUri", e)
        }
    }
}

/** The shortcut icons, as the shortcut rows call them. */
typealias IconUtils = ShortcutIconResolver

/** The users of the app, whose primary user's shortcut tints [getTintColor] reads. */
private val CoreScope.appInfo: UserHandleCache get() = userManager

/** The serial number of the primary user, under which the app's icon colour is stored. */
private val UserHandleCache.packageName: Long get() = myUserSerial()

package unnamed

import android.content.Context
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.utils.MDUtil

/**
 * Loads a font resource into a [Typeface].
 *
 * @param context The builder whose context is used to load the font.
 * @param fontRes The font resource id. Null if not specified.
 * @param fontAttrRes The theme attribute id pointing to the font resource. Null if not specified.
 * @return A Typeface, or null if the theme attribute does not point to a font resource.
 */
internal fun loadFont(
    context: MaterialDialog,
    fontRes: Int? = null,
    fontAttrRes: Int? = null
): Typeface? {
    MDUtil.assertOneSet("font", fontAttrRes, fontRes)
    if (fontRes != null) {
        return loadTypeface(context.context, fontRes)
    }
    if (fontAttrRes != null) {
        val typedArray = context.context.theme.obtainStyledAttributes(intArrayOf(fontAttrRes))
        try {
            val fontId = typedArray.getResourceId(0, 0)
            // A 0 id means the theme attribute resolves to no resource, so null is returned.
            if (fontId == 0) {
                return null
            }
            return loadTypeface(context.context, fontId)
        } finally {
            // This runs on every path, including the early null return.
            typedArray.recycle()
        }
    }
    // Reached only when both ids are null.
    throw IllegalArgumentException("Required value was null.")
}

// Any failure while loading is printed and reported as null.
private fun loadTypeface(context: Context, fontRes: Int): Typeface? = try {
    ResourcesCompat.getFont(context, fontRes)
} catch (t: Throwable) {
    t.printStackTrace()
    null
}

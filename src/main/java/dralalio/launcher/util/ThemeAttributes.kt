package dralalio.launcher.util

import android.content.Context
import android.util.TypedValue
import androidx.annotation.AttrRes

// Theme attributes read as a colour, a float and a resource id, under the names the settings preview uses.

fun Context.resolveColor(@AttrRes attr: Int): Int = resolveAttributeData(attr)

fun Context.resolveResourceId(@AttrRes attr: Int): Int = resolveAttributeResourceId(attr)

fun Context.resolveFloat(@AttrRes attr: Int): Float {
    val value = TypedValue()
    theme.resolveAttribute(attr, value, true)
    return value.float
}

/*
 * Each getter resolves one attribute through a one-element styled-attributes array. It reads index
 * 0, with a default of 0 or false when the theme leaves the attribute unset, and recycles the
 * array in finally.
 */
package dralalio.launcher.util

import android.content.Context
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt

/** Reads values of the context's theme attributes. */
object ThemeAttrs {

    @ColorInt
    fun getColor(context: Context, @AttrRes attr: Int): Int {
        val array = context.obtainStyledAttributes(intArrayOf(attr))
        try {
            return array.getColor(0, 0)
        } finally {
            array.recycle()
        }
    }

    fun getBoolean(context: Context, @AttrRes attr: Int): Boolean {
        val array = context.obtainStyledAttributes(intArrayOf(attr))
        try {
            return array.getBoolean(0, false)
        } finally {
            array.recycle()
        }
    }
}

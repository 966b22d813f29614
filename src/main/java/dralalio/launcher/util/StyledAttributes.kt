package dralalio.launcher.util

import android.content.Context
import android.content.res.TypedArray

/** Runs [block] on the values of the theme attributes [attrs] of [context], then recycles them. */
inline fun withStyledAttributes(context: Context, attrs: IntArray, block: TypedArray.() -> Unit) {
    val array = context.obtainStyledAttributes(attrs)
    try {
        array.block()
    } finally {
        array.recycle()
    }
}

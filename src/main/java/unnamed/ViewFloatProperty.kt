package unnamed

import androidx.dynamicanimation.animation.FloatPropertyCompat

/**
 * A float property of a view, read and written through [get] and [set], that spring and other
 * dynamic animations can drive.
 */
abstract class ViewFloatProperty<T>(name: String) : FloatPropertyCompat<T>(name) {

    abstract fun get(view: T): Float

    abstract fun set(view: T, value: Float)

    override fun getValue(view: T): Float = get(view)

    override fun setValue(view: T, value: Float) = set(view, value)
}

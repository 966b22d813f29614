package unnamed

import androidx.dynamicanimation.animation.FloatPropertyCompat

/**
 * A float property of [T] that a spring animation animates, read with [get].
 */
abstract class FloatProperty<T>(name: String) : FloatPropertyCompat<T>(name) {

    abstract fun get(view: T?): Float

    override fun getValue(view: T): Float = get(view)
}

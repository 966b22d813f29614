/*
 * Lazy delegate that finds a view by id under the provider's root on first read and caches it, but
 * a null result is not cached, so the lookup runs again.
 */
package dralalio.launcher.util

import android.view.View
import androidx.annotation.IdRes

@Suppress("UNCHECKED_CAST")
class LazyView<out V : View>(
    private val viewProvider: () -> View,
    @IdRes private val viewId: Int
) : Lazy<V> {

    private var cachedView: V? = null

    override val value: V
        get() = cachedView
            ?: viewProvider().findViewById<V>(viewId).also { cachedView = it }

    override fun isInitialized(): Boolean = cachedView != null
}

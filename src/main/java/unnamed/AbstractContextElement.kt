/*
 * Lets a coroutine context element act as a one-entry context keyed by its own key, so lookups,
 * folds and key removal all compare against that key only.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.CoroutineContext.Key
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Base class to simplify singleton declaration of [CoroutineContext.Element].
 * For example:
 *
 * ```
 * object MyElement : AbstractCoroutineContextElement(MyElement) { ... }
 * ```
 */
public abstract class AbstractCoroutineContextElement(public override val key: Key<*>) : CoroutineContext.Element {
    public override operator fun <E : CoroutineContext.Element> get(key: Key<E>): E? {
        @Suppress("UNCHECKED_CAST")
        return if (this.key == key) this as E else null
    }

    /**
     * Folding visits exactly one element, so the result is operation applied once to initial and
     * this.
     */
    public override fun <R> fold(initial: R, operation: (R, CoroutineContext.Element) -> R): R =
        operation(initial, this)

    public override fun minusKey(key: Key<*>): CoroutineContext =
        if (this.key == key) EmptyCoroutineContext else this
}

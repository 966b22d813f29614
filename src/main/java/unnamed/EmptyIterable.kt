/*
 * Shared empty sequence: iterating yields nothing, and get and getAt return the same object for
 * any index.
 */
package unnamed

internal object EmptyIterable : Sequence<Nothing>, SliceableSequence<Nothing> {

    override fun iterator(): Iterator<Nothing> {
        return emptyList<Nothing>().iterator()
    }

    override fun get(index: Int): EmptyIterable {
        return this
    }

    override fun getAt(index: Int): EmptyIterable {
        return this
    }

}

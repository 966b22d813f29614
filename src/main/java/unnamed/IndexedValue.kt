/*
 * Immutable pair of an integer index and a value of type T.
 */
package unnamed

data class IndexedValue<T>(
    val index: Int,
    val value: T
)

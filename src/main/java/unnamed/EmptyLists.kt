package unnamed

/**
 * List helpers as Kotlin's collection functions, for callers that reach them as static calls.
 */
object EmptyLists {

    /** The empty list, read as a property. */
    val items: List<Nothing> = kotlin.collections.emptyList()

    fun <T> empty(): List<T> = kotlin.collections.emptyList()

    fun <T> emptyList(): List<T> = kotlin.collections.emptyList()

    fun <T> singletonList(element: T): List<T> = listOf(element)

    fun <T> asMutableList(vararg elements: T): MutableList<T> = mutableListOf(*elements)

    /** The one element of [list]; throws if it is empty or has more than one. */
    fun <T> single(list: List<T>): T = list.single()

    fun <T> take(list: Iterable<T>, n: Int): List<T> = list.take(n)

    /** The elements of [source] that are not in [elements], in their order. */
    fun <T> minus(source: Iterable<T>, elements: Iterable<T>): List<T> = source.minus(elements)

    fun <T> lastIndex(list: List<T>): Int = list.lastIndex

    fun throwIndexOverflow(): Nothing = throw ArithmeticException("Index overflow has happened.")
}

/** The same list helpers, under the name the save system imports. */
typealias CollectionUtils = EmptyLists

package unnamed

/** Array helpers as Kotlin's array functions, for callers that reach them as static calls. */
object ArrayConverter {

    fun <T> contains(array: Array<out T>, element: T): Boolean = array.contains(element)

    inline fun <reified T> toArray(collection: Collection<T>): Array<T> = collection.toTypedArray()
}

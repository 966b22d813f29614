/*
 * Wraps an array in an iterator using the ArrayIterator class.
 */
package unnamed

fun <T> arrayIterator(array: Array<T>): kotlin.collections.Iterator<T> = ArrayIterator(array)

/*
 * Copies a collection into an object array while tolerating a size that changes during iteration:
 * the array starts at the reported size, grows by about half when more elements arrive, and is
 * trimmed when fewer do. The second overload fills the caller's array when it is large enough,
 * otherwise a new array of the same component type, and marks the end of a reused array with null.
 */
package unnamed

private val EMPTY_ARRAY = arrayOfNulls<Any>(0)

internal fun Collection<*>.toArray(): Array<Any?> {
    if (size == 0) return EMPTY_ARRAY
    val iterator = this.iterator()
    // A nonzero size with no elements means the collection shrank since size was read.
    if (!iterator.hasNext()) return EMPTY_ARRAY
    var result = arrayOfNulls<Any>(size)
    var index = 0
    while (true) {
        result[index++] = iterator.next()
        if (index >= result.size) {
            if (!iterator.hasNext()) return result
            // Grow by about half, capped just below Int.MAX_VALUE
            var newSize = (index * 3 + 1) ushr 1
            // A result not above index means index * 3 overflowed, so the size falls back to
            // Int.MAX_VALUE - 2, or fails once already there.
            if (newSize <= index) {
                if (index >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                newSize = Int.MAX_VALUE - 2
            }
            result = result.copyOf(newSize)
        } else {
            if (!iterator.hasNext()) return result.copyOf(index)
        }
    }
}

@Suppress("UNCHECKED_CAST")
internal fun Collection<*>.toArray(array: Array<Any?>): Array<Any?> {
    val size = this.size
    if (size == 0) {
        // A null first slot signals that no elements were written.
        if (array.size > 0) array[0] = null
        return array
    }
    val iterator = this.iterator()
    if (!iterator.hasNext()) {
        if (array.size > 0) array[0] = null
        return array
    }
    var result: Array<Any?>
    if (size <= array.size) {
        result = array
    } else {
        // Reflection keeps the caller's element type, so the returned array can be cast back to
        // it.
        result = java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
    }
    var index = 0
    while (true) {
        result[index++] = iterator.next()
        if (index >= result.size) {
            if (!iterator.hasNext()) return result
            // Grow by about half, capped just below Int.MAX_VALUE
            var newSize = (index * 3 + 1) ushr 1
            if (newSize <= index) {
                if (index >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                newSize = Int.MAX_VALUE - 2
            }
            result = result.copyOf(newSize)
        } else {
            if (!iterator.hasNext()) {
                if (result === array) {
                    // The null after the last element marks where the copied elements end in the
                    // reused array.
                    array[index] = null
                    return array
                } else {
                    return result.copyOf(index)
                }
            }
        }
    }
}

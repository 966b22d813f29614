/*
 * Collects longs into an array that grows as needed, and hands back a copy cut to the number of
 * elements held.
 */
package unnamed

/**
 * ArrayBuilder for primitive longs; elements of the initial array count as already appended.
 */
class LongArrayBuilder(initialData: LongArray) : ArrayBuilder<LongArray>() {
    private var data: LongArray = initialData
    private var count: Int = initialData.size

    init {
        // Asks for room for ten elements before any append. An initial array that is already
        // longer is kept as it is.
        ensureCapacity(10)
    }

    override val size
        get() = count

    override fun ensureCapacity(minCapacity: Int) {
        if (data.size < minCapacity) {
            // The new length comes from newCapacity, given twice the current length as its second
            // argument.
            data = data.copyOf(newCapacity(minCapacity, data.size * 2))
        }
    }

    fun append(element: Long) {
        ensureCapacity()
        data[size] = element
        count = size + 1
    }

    override fun toArray(): LongArray = data.copyOf(size)
}

/*
 * Collects doubles in a growable buffer: each append writes at index count, and toArray copies
 * only the first count slots, so spare capacity never shows.
 */
package unnamed

/**
 * ArrayBuilder for primitive doubles; elements of the initial array count as already appended.
 */
class DoubleArrayBuilder(initialData: DoubleArray) : ArrayBuilder<DoubleArray>() {
    private var data: DoubleArray = initialData
    private var count: Int = initialData.size

    init {
        // Gives even an empty starting array at least ten slots before the first append.
        ensureCapacity(10)
    }

    override val size
        get() = count

    override fun ensureCapacity(minCapacity: Int) {
        if (data.size < minCapacity) {
            data = data.copyOf(newCapacity(minCapacity, data.size * 2))
        }
    }

    fun append(element: Double) {
        ensureCapacity()
        data[size] = element
        count = size + 1
    }

    override fun toArray(): DoubleArray = data.copyOf(size)
}

/*
 * Collects primitive booleans into a growable array that begins with the given values, and returns
 * a copy trimmed to the count written.
 */
package unnamed

/**
 * Special ArrayBuilder for primitive booleans
 */
class BooleanArrayBuilder(initialData: BooleanArray) : ArrayBuilder<BooleanArray>() {
    private var data: BooleanArray = initialData
    private var count: Int = initialData.size

    init {
        // Makes room for at least ten elements when the initial array is shorter.
        ensureCapacity(10)
    }

    override val size
        get() = count

    override fun ensureCapacity(minCapacity: Int) {
        if (data.size < minCapacity) {
            val newSize = newCapacity(minCapacity, data.size * 2)
            data = data.copyOf(newSize)
        }
    }

    fun append(element: Boolean) {
        ensureCapacity()
        data[size] = element
        count = size + 1
    }

    override fun toArray(): BooleanArray = data.copyOf(size)
}

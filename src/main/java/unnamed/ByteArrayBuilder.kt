/*
 * A growable byte buffer where appended bytes go after the initial array's contents and toArray
 * returns a copy cut to the count.
 */
package unnamed

/**
 * ArrayBuilder for primitive bytes; elements of the initial array count as already appended.
 */
class ByteArrayBuilder(initialData: ByteArray) : ArrayBuilder<ByteArray>() {
    private var data: ByteArray = initialData
    private var count: Int = initialData.size

    init {
        // A fresh builder gets room for at least 10 bytes, even from an empty array.
        ensureCapacity(10)
    }

    override val size
        get() = count

    override fun ensureCapacity(minCapacity: Int) {
        if (data.size < minCapacity) {
            data = data.copyOf(newCapacity(minCapacity, data.size * 2))
        }
    }

    fun append(element: Byte) {
        ensureCapacity()
        data[size] = element
        count = size + 1
    }

    override fun toArray(): ByteArray = data.copyOf(size)
}

package unnamed

/**
 * Growable buffer for a primitive array; [toArray] returns the appended elements only.
 */
abstract class ArrayBuilder<Array> {
    abstract val size: Int

    abstract fun ensureCapacity(minCapacity: Int = size + 1)

    abstract fun toArray(): Array

    /**
     * The larger of the required and the grown capacity.
     */
    protected fun newCapacity(minCapacity: Int, grownCapacity: Int): Int = maxOf(minCapacity, grownCapacity)
}

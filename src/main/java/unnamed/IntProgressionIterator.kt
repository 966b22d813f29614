package unnamed

import java.util.NoSuchElementException

/**
 * An iterator over a progression of values of type `Int`.
 * @property step the number by which the value is incremented on each step.
 */
class IntProgressionIterator(first: Int, last: Int, private val step: Int) : IntIterator() {
    private val end = last

    private var pendingNext: Boolean = if (step > 0) first <= last else first >= last
    private var next = if (pendingNext) first else end

    override fun hasNext(): Boolean = pendingNext

    override fun nextInt(): Int {
        val value = next
        if (value == end) {
            if (!pendingNext) throw NoSuchElementException()
            pendingNext = false
        } else {
            next += step
        }
        return value
    }
}

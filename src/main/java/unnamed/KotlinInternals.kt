package unnamed

// Stdlib and coroutines internals that the copied pieces use and the libraries keep internal.

/**
 * Throws when [radix] is outside the range Character accepts; returns it otherwise.
 */
fun checkRadix(radix: Int): Int {
    if (radix !in Character.MIN_RADIX..Character.MAX_RADIX) {
        throw IllegalArgumentException("radix $radix was not in valid range ${Character.MIN_RADIX..Character.MAX_RADIX}")
    }
    return radix
}

/**
 * The value of [char] as a digit of [radix], or -1 when it is none.
 */
fun digitOf(char: Char, radix: Int): Int = Character.digit(char.code, radix)

val Any.classSimpleName: String get() = this::class.java.simpleName

val Any.hexAddress: String get() = Integer.toHexString(System.identityHashCode(this))

/**
 * Source of the current time in nanoseconds.
 */
abstract class Clock {
    abstract fun currentNanoTime(): Long
}

/**
 * Gives the java.util.Random to draw from.
 */
abstract class RandomSource {
    abstract val random: java.util.Random
}

/**
 * What depends on the platform's Java version.
 */
abstract class PlatformSupport {
    abstract fun addSuppressed(cause: Throwable, suppressed: Throwable)
}

/**
 * A sequence that can hand out its parts from an index on ([get]) or up to an index ([getAt]).
 */
interface SliceableSequence<T> : Sequence<T> {
    fun get(index: Int): Sequence<T>

    fun getAt(index: Int): Sequence<T>
}

/**
 * Compares comparable values by their natural order.
 */
object NaturalComparator : Comparator<Comparable<Any>> {
    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int = a.compareTo(b)
}

/**
 * Iterates over the elements of an array, first to last.
 */
class ArrayIterator<T>(private val array: Array<T>) : Iterator<T> {
    private var index = 0

    override fun hasNext(): Boolean = index < array.size

    override fun next(): T {
        if (!hasNext()) throw NoSuchElementException("index $index of ${array.size}")
        return array[index++]
    }
}

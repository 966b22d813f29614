package unnamed

/** Three-way comparison of primitives, as used by comparators. */
object ComparisonUtils {

    fun compare(a: Int, b: Int): Int = a.compareTo(b)

    fun compareLongs(a: Long, b: Long): Int = a.compareTo(b)
}

package unnamed

/** Null-safe equality of two values. */
object EqualityUtil {

    fun isSame(first: Any?, second: Any?): Boolean = first == second
}

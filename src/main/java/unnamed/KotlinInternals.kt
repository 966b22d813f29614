package unnamed

// Stdlib and coroutines internals that the copied pieces use and the libraries keep internal.

typealias Indexed<R> = kotlin.jvm.internal.FunctionBase<R>
typealias ToStringHelper = kotlin.jvm.internal.Reflection
typealias ElementSequence<T> = Sequence<T>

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

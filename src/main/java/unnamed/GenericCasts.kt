package unnamed

import kotlin.coroutines.Continuation

inline fun <T> Continuation<in T>.uncheckedCast(): Continuation<T> {
    return this as Continuation<T>
}

inline fun Continuation<*>.acknowledge() {
    // Intentionally does nothing.
}

inline fun Continuation<*>.release() {
    // Intentionally does nothing.
}

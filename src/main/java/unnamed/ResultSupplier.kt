/*
 * A functional interface whose single invoke operator returns a value of type R.
 */
package unnamed

fun interface ResultSupplier<R> : Function<R> {
    operator fun invoke(): R
}

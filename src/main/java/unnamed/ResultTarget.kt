/*
 * A Kotlin Function returning R, with no members of its own.
 */
package unnamed

interface ResultTarget<R> : Function<R>

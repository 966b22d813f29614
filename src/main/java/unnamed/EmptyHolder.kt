/*
 * Declares an internal singleton object with no members or state.
 */
package unnamed

internal object EmptyHolder

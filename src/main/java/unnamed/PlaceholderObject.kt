/*
 * A single shared object with no members or state.
 */
package unnamed

internal object PlaceholderObject

/*
 * Declares a private open subclass of BaseHolder with no members.
 */
package unnamed

private open class PlaceholderHolder : BaseHolder()

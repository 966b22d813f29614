/*
 * Adds no members to BaseDelegate and stays open for subclassing.
 */
package unnamed

internal open class EmptyDelegate : BaseDelegate()

/*
 * Concrete BaseIconHolder subclass that adds nothing, left open for subclassing.
 */
package unnamed

internal open class DefaultIconHolder : BaseIconHolder()

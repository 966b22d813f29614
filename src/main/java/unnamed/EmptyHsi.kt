/*
 * Concrete subclass of BaseHsi that adds no members of its own.
 */
package unnamed

internal class EmptyHsi : BaseHsi()

package unnamed

import dralalio.launcher.core.CoreScope

/**
 * The base of the item feeds: which feed (its type and depth) of which manager, and whether adding a
 * widget to it replaces the item it already holds.
 */
abstract class LaunchArgs(
    val feedManager: FeedManager,
    val coreScope: CoreScope,
    val feedType: Int,
    val depth: Int
) {
    abstract val hasItems: Boolean

    /** True when the feed already holds an item, so a new widget takes its place. */
    val isReplaceMode: Boolean
        get() = hasItems
}

/*
 * Holds four padding values, one per side, as an immutable data class with value equality.
 */
package dralalio.launcher.util

data class InitialPadding(val left: Int, val top: Int, val right: Int, val bottom: Int)

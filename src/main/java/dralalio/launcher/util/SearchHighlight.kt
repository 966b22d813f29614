/*
 * Enumerates four highlight states, from SE_HI_NONE to SE_HI_RECENTLY_INSTALLED, whose ordinals
 * follow declaration order.
 */
package dralalio.launcher.util

enum class SearchHighlight {
    SE_HI_NONE,
    SE_HI_OPEN_HOTKEY,
    SE_HI_HIDDEN,

    SE_HI_RECENTLY_INSTALLED
}

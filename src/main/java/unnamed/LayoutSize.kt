/*
 * Two layout sizing choices, MATCH_PARENT and WRAP_CONTENT, as enum constants.
 */
package unnamed

enum class LayoutSize {
    MATCH_PARENT,
    WRAP_CONTENT
}

/*
 * Names the kinds of views; each constant's ordinal follows this declaration order.
 */
package unnamed

enum class ViewType {
    DVT_SWITCH,
    DVT_MORE,
    DVT_DEFAULT,
    DVT_DIVIDER,
    DVT_SECONDARY_TEXT,
    DVT_TITLE,
    DVT_PADDING,
    DVT_NSC;
}

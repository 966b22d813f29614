/*
 * Declares a private, empty subclass of PlaceholderBase that adds no members.
 */
package unnamed

private class EmptyPlaceholder : PlaceholderBase() {
}

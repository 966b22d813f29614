package unnamed;

/**
 * Package-private, so only types in this package can implement or refer to it.
 */
interface Checkable {
    /** Returns whether this is enabled. */
    boolean isEnabled();
}

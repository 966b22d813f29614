/*
 * Declares a singleton object that has no state or members.
 */
package unnamed

object DefaultHolder {
}

/*
 * Maps a single value to a result through select.
 */
package unnamed

interface SortKeySelector<P1, out R> : Function<R> {
  fun select(value: P1): R
}

/*
 * Orders nullable comparables with null first, and gives back a shared natural-order comparator.
 */
package unnamed

import java.util.Comparator

fun <T : Comparable<*>> compareNullable(first: T?, second: T?): Int {
	// The same reference, including both null, counts as equal.
	if (first === second) {
		return 0
	}
	if (first == null) {
		return -1
	}
	if (second == null) {
		return 1
	}
	return (first as Comparable<Any>).compareTo(second)
}

fun <T : Comparable<T>> naturalOrder(): Comparator<T> {
   val comparator = NaturalComparator
   return comparator as Comparator<T>
}

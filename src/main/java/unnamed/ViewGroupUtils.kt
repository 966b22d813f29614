/*
 * Looks up a view's child by index and throws instead of returning null.
 */
@file:JvmName("ViewGroupUtils")

package unnamed

import android.view.View
import android.view.ViewGroup

fun getChildOrThrow(group: ViewGroup, idx: Int): View {
    // getChildAt gives null for an out-of-range index, such as idx 3 when there are 3 children.
    return group.getChildAt(idx)
            ?: throw IndexOutOfBoundsException("Index: $idx, Size: ${group.childCount}")
}

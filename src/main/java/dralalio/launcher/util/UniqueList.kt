package dralalio.launcher.util

/**
 * A list that holds each element once: adding an element already present leaves the list
 * unchanged and returns false. Elements keep the order of their first addition.
 */
class UniqueList<T>(initialCapacity: Int = 10) : ArrayList<T>(initialCapacity) {

    override fun add(element: T): Boolean {
        if (contains(element)) return false
        return super.add(element)
    }

    override fun addAll(elements: Collection<T>): Boolean {
        var changed = false
        for (element in elements) {
            if (add(element)) changed = true
        }
        return changed
    }
}

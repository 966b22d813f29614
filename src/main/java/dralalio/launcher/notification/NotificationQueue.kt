/*
 * Keeps one key's notification entries sorted and derives current from them: the entry chosen by
 * pick, kept only when it is high priority. Add and remove recompute current and call the listener
 * only when the new one is not equivalent by isEquivalent, while clear calls it whenever a current
 * existed. Construction already inserts the first entry, so the listener can fire before the
 * constructor returns.
 */
package dralalio.launcher.notification

import dralalio.launcher.util.PackageUserKey

class NotificationQueue(
    notification: NotificationEntry,
    private val key: PackageUserKey,
    private val listener: OnChangeListener,
) {

    interface OnChangeListener {

        fun onChanged(key: PackageUserKey)
    }

    private val mutableItems = ArrayList<NotificationEntry>(8)

    /**
     * Same list object as mutableItems, so it reflects every later change.
     */
    val items: List<NotificationEntry> = mutableItems // Read only

    var current: NotificationEntry? = null
        private set

    init {
        add(notification)
    }

    private fun updateCurrent() {
        val old = current

        val top = pick(mutableItems)
        current = if (top != null && top.isHighPriority) {
            top
        } else {
            null
        }

        if (!NotificationUtils.isEquivalent(current, old)) {
            listener.onChanged(key)
        }
    }

    /**
     * Removes any equal entry first, then inserts the entry before the first one it sorts before,
     * or at the end; for [x, y] where it sorts before y only, the result is [x, new, y]. Returns
     * true only if no equal entry was present.
     */
    fun add(notification: NotificationEntry): Boolean {
        if (mutableItems.isEmpty()) {
            mutableItems.add(notification)
            updateCurrent()
            return true
        }

        val exisits = mutableItems.remove(notification)

        var index = 0
        while (index < mutableItems.size) {
            if (NotificationUtils.isSortedBefore(notification, mutableItems[index])) break
            index++
        }

        mutableItems.add(index, notification)
        updateCurrent()

        return !exisits
    }

    fun notifyItems() {
        current
            ?.takeIf { !it.isCollapsedInitialized }
            ?.let {
                for (notification in mutableItems) {
                    notification.markDismissed()
                }
            }
    }

    fun clear() {
        if (mutableItems.isEmpty()) return
        mutableItems.clear()

        if (current != null) {
            listener.onChanged(key)
        }
        // Cleared after the callback, so the listener still sees the old current.
        current = null
    }

    fun remove(notification: NotificationEntry): Boolean {
        val exisits = mutableItems.remove(notification)

        if (exisits) {
            updateCurrent()
        }
        return exisits
    }

    fun notifyCurrent() {
        listener.onChanged(key)
    }

    companion object {

        /**
         * Lists with fewer than two entries give their only entry or null. Otherwise index 0
         * starts as top, and only entries whose group key differs from the tracked one, or any
         * entry while that key is null, are ranked against top; for groups [A, A, B] only the B
         * entry is compared.
         */
        fun pick(
            list: List<NotificationEntry>,
        ): NotificationEntry? {
            if (list.size < 2) {
                return if (list.isEmpty()) null else list[0]
            }

            var top = list[0]
            var group = top.getGroupKey()
            for (index in 1 until list.size) {
                val entry = list[index]
                val entryGroup = entry.getGroupKey()

                // Since the list is sorted, the first entry is the top item of the group
                if (group == null || group != entryGroup) {
                    if (NotificationUtils.compareByRanking(entry, top)) {
                        top = entry
                    }
                    group = entryGroup
                }
            }
            return top
        }
    }
}

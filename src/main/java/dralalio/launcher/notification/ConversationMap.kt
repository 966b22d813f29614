/*
 * Groups notification entries into NotificationQueue objects keyed by PackageUserKey and keeps a
 * running total of entries across all queues. count changes only when a queue is created or
 * reports that an add or remove took effect.
 */
package dralalio.launcher.notification

import dralalio.launcher.util.PackageUserKey
import java.util.HashMap

class ConversationMap(
    private val messageFactory: NotificationQueue.OnChangeListener
) : HashMap<PackageUserKey, NotificationQueue>() {

    /// Total number of notifications held by all queues
    var count: Int = 0
        private set

    fun addMessage(notification: NotificationEntry) {
        putMessage(notification.packageUserKey, notification)
    }

    fun removeMessage(notification: NotificationEntry) {
        removeMessage(notification.packageUserKey, notification)
    }

    private fun putMessage(key: PackageUserKey, notification: NotificationEntry) {
        get(key)?.let { group ->
            if (group.add(notification)) {
                count++
            }
        } ?: apply {
            this[key] = NotificationQueue(notification, key, messageFactory)
            count++
        }
    }

    private fun removeMessage(key: PackageUserKey, notification: NotificationEntry) {
        get(key)?.let { group ->
            if (group.remove(notification)) {
                // Dropping an emptied queue means every key left in the map has a non-empty queue.
                if (group.items.isEmpty()) {
                    remove(key)
                }
                count--
            }
        }
    }

    override fun clear() {
        // Each queue is cleared before the map drops it, and count is reset to match.
        this.entries.forEach { it.value?.clear() }
        count = 0
        super.clear()
    }
}

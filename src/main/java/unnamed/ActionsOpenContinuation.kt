/*
 * Calls open() on the data of each grouped notification item, in list order, when run as a
 * suspending block with a coroutine scope.
 */
package unnamed

import dralalio.launcher.notification.GroupedNotificationItem
import kotlinx.coroutines.CoroutineScope

internal class ActionsOpenContinuation(
    private val list: List<GroupedNotificationItem>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        for (item in list) {
            item.data.open()
        }
    }
}

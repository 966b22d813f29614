/*
 * Runs a long-press actions panel for a home item. open loads the item's shortcuts on the IO
 * dispatcher and gathers its notifications, and only then builds a SubAction and sets busy. The
 * SubAction owns the adapter, the screen anchor and the attached inline reply, and rebuilds its
 * rows when notifications change, either at once or after a 400 ms delay. close clears busy,
 * cancels any delayed refresh and drops the SubAction. A typed reply is stored with its time and
 * shortcut id, and SubAction clears it once it is too old or belongs to another shortcut.
 */
package unnamed

import android.graphics.Point
import android.view.View
import androidx.lifecycle.MutableLiveData
import dralalio.launcher.core.AppComponent
import dralalio.launcher.scrollbar.ScrollbarModel
import dralalio.launcher.notification.GroupedNotificationItem
import dralalio.launcher.notification.NotificationAction
import dralalio.launcher.notification.ReplyAction
import dralalio.launcher.notification.SuggestionFinder
import dralalio.launcher.util.ComponentKey
import dralalio.launcher.util.PackageUserKey
import dralalio.launcher.util.reportError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class ActionsManager(private val launcher: AppComponent) {

    /**
     * Set only when open's loading finishes while not busy, and cleared by close; refreshActions,
     * scrollTo and updateReplyText do nothing while it is null.
     */
    var subAction: SubAction? = null
        private set
    var pendingReply: ReplyState? = null
        private set
    /**
     * Set on release to whether the panel was up when the held tile was let go.
     */
    var opened = false
        private set
    /**
     * Holds true while a panel is up; isBusy treats a null value as false.
     */
    val busy = MutableLiveData(false)
    val expanded = MutableLiveData(false)

    /**
     * This getter has a side effect: every read runs close and yields its result.
     */
    val dismiss get() = close()

    val isBusy get() = busy.value == true

    /** Items opened while the panel is up are logged with their type. */
    fun shouldLogItemType() = isBusy

    fun clearPendingReply() {
        pendingReply = null
    }

    // Returns whether we weren't busy already, i.e. whether loading the item's actions has started.
    fun open(item: ItemInfo2, v: View): Boolean {
        if (isBusy) return false

        // Returns true before this coroutine finishes, so the panel appears only after shortcuts
        // and notifications have loaded.
        launcher.launch {
            val actions = withContext(Dispatchers.IO) {
                // Each shortcut is wrapped together with its position in the list.
                launcher.shortcutProvider.shortcutsFor(item).mapIndexed { i, it ->
                    ShortcutItem(launcher, it, i)
                }
            }

            launcher.notificationManager.processActiveNotifications()

            // Collapsed content is prepared on the launch dispatcher before the switch to IO.
            val notifications = launcher.notificationManager.getEntriesOfKey(item.utils)
            notifications.forEach {
                it.data.initCollapsedContent()
            }
            withContext(Dispatchers.IO, ActionsOpenContinuation(notifications))
            // Final check
            if (!isBusy) {
                // If another open finished first and set busy, this result is dropped, so an
                // earlier panel is not replaced.
                subAction = SubAction(launcher, item, v, notifications, actions)
                launcher.scrollbar.clearScrollState()
                busy.value = true
                launcher.busyIndicator.refresh()
            }
        }
        return true
    }

    /** A held tile of the home list asks for its actions, see [open]; true when they load. */
    fun matches(item: ItemInfo2, v: View) = open(item, v)

    /** The held tile was let go: a panel that is up stays open, and shows the reply of a lone notification. */
    fun release() {
        // With all=true the refresh runs at once instead of after the 400 ms delay.
        opened = isBusy
        if (opened) refreshActions(null, true)
    }

    /**
     * busy is set whenever a SubAction exists, whatever its attachNotification returns; with no
     * SubAction the result is false.
     */
    fun attachNotification(data: ReplyAction) =
        subAction?.attachNotification(data)?.also { busy.value = true } ?: false

    fun replyToNotification(data: ReplyAction, msg: CharSequence) {
        // The attach result is not checked, so the smart reply is queued even when a notification
        // was already attached.
        attachNotification(data)
        launcher.queue.insertSmartReply(ActionType.INSERT_SMART_REPLY, msg)
    }

    /**
     * Returns true only when a panel was up; cancelling the job stops a delayed refresh from
     * running against the dropped SubAction.
     */
    fun close() = if (isBusy) {
        busy.value = false
        subAction?.cancelJob()
        subAction = null
        true
    } else false

    fun updateReplyText(msg: CharSequence?) {
        subAction?.also {
            // Null or empty text keeps the previous state; only shortcut actions store a reply,
            // keyed by their shortcutId with the current time.
            if (!msg.isNullOrEmpty() && it.action is ShortcutInfo2) {
                pendingReply = ReplyState(it.action.shortcutId, System.currentTimeMillis(), msg)
            }
        }
    }

    fun refreshActions(key: PackageUserKey? = null, all: Boolean = false) {
        subAction?.also { sub ->
            // Only refresh when no key is given or it matches the current action.
            (if (key != null && key != sub.action.utils) null else sub)?.onNotificationsChanged(all)
        }
    }

    fun cancelNotifications(sub: SubAction) {
        try {
            // Any exception is reported and not rethrown, so SubAction's init and its refreshes
            // carry on.
            launcher.notificationManager.getQueue(sub.action.utils)?.notifyItems()
        } catch (e: Exception) {
            reportError(e)
        }
    }

    fun scrollTo(position: Int) {
        // Rebinds the row at position; with no SubAction nothing happens.
        subAction?.adapter?.notifyItemChanged(position)
    }

    class ReplyState(val action: ComponentKey, val time: Long, val text: CharSequence)

    /**
     * Built by open once loading is done; its init loads shortcut rows, fills the notification
     * rows and then calls cancelNotifications on the launcher's themeManager.
     */
    class SubAction(private val launcher: AppComponent,
                    val action: ItemInfo2,
                    v: View,
                    items: List<GroupedNotificationItem>,
                    actions: List<AppItem>) {
        /**
         * Reply state, opened and close are all read through the launcher's themeManager, not
         * through the enclosing instance.
         */
        private val manager = launcher.themeManager
        private var job: Job? = null

        /** The reply typed while the panel was up, kept for [clearExpiredReply]'s window. */
        val pendingReply get() = manager.pendingReply

        private var hasUpdated = false
        /**
         * True only after attachNotification has run and while a reply is still set;
         * updateNotifications may later set it to null.
         */
        val isNotificationShown get() = notification != null && hasUpdated
        var notification: ReplyAction? = null
            private set
        val anchor = IntArray(2)
            .let { v.getLocationOnScreen(it); Point(it[0] + (v.width / 2F).toInt(), it[1] + (v.height / 2F).toInt()) }
        val adapter = ActionsAdapter(launcher, this, actions)

        init {
            if (action is ShortcutInfo2) {
                adapter.load()
            }
            updateViewsOnNotificationChange(items)
            manager.cancelNotifications(this)
        }


        private fun updateNotifications() {
            // hasUpdated splits two modes: after an attach, this follows the saved entry of the
            // reply's query; before one, it reloads every entry for the item's key.
            if (hasUpdated) {
                val query = notification?.query
                val item = query?.let { launcher.notificationManager.findSavedEntry(it) }
                if (item != null) {
                    item.initCollapsedContent()
                    launcher.launch {
                        withContext(Dispatchers.IO) { item.loadExpandedContent() }
                        // With an inline reply the row is replaced (index -1) and expanded is set
                        // false; without one the notification becomes null, and clean=false keeps
                        // pendingReply.
                        val reply = item.inlineReply?.also {
                            adapter.updateItem(GroupedNotificationItem(launcher, item, -1, true))
                            launcher.themeManager.expanded.value = false
                        }
                        setNotification(reply, false)
                    }
                    return
                }
                // The attached entry is gone, so a panel that is still up is closed.
                if (launcher.themeManager.isBusy) {
                    manager.close()
                    return
                }
            } else {
                val items = launcher.notificationManager.getEntriesOfKey(action.utils)
                if (items.isEmpty() && adapter.isOpen) {
                    // No notifications left for this action, so close.
                    launcher.themeManager.close()
                    return
                }
                // Collapsed content is prepared first, expanded content is loaded on IO, and then
                // the rows are rebuilt on the launch dispatcher.
                items.forEach {
                    it.data.initCollapsedContent()
                }
                launcher.launch {
                    withContext(Dispatchers.IO) {
                        items.forEach {
                            it.data.loadExpandedContent()
                        }
                    }

                    updateViewsOnNotificationChange(items)
                }
            }
        }

        fun uncheckAll() {
            adapter.notifications.filterIsInstance<GroupedNotificationItem>().forEach {
                it.setChecked(false)
            }
        }

        /** Cancels every clearable notification shown for the item. */
        fun clearAll() {
            // Iterates a toList snapshot of the queue's items; with no queue or no items, nothing
            // is cancelled.
            launcher.notificationManager.getQueue(action.utils)?.items?.toList()?.forEach {
                it.cancelNotification(false)
            }
        }

        fun cancelJob() {
            job?.cancel()
        }

        fun onNotificationsChanged(all: Boolean) {
            // Cancelling first makes a burst of calls collapse into one update: calls at 0 and 300
            // ms give a single update at about 700 ms.
            job?.cancel()

            if (all) {
                updateNotifications()
                manager.cancelNotifications(this@SubAction)
                return
            }

            job = launcher.launch {
                delay(400)
                updateNotifications()
                manager.cancelNotifications(this@SubAction)
                job = null
            }
        }

        fun attachNotification(data: ReplyAction): Boolean {
            // Only the first attach takes effect and returns true; hasUpdated then stays true and
            // switches updateNotifications to follow this reply.
            if (notification == null) {
                setNotification(data, true)
                hasUpdated = true
                updateNotifications()
                return true
            }
            return false
        }

        private fun setNotification(data: ReplyAction?, clean: Boolean) {
            // With clean=true, a stale pendingReply is dropped before the new reply is set.
            if (clean) clearExpiredReply()
            notification = data
        }

        private fun updateViewsOnNotificationChange(items: List<GroupedNotificationItem>) {
            adapter.setItems(items)

            // Cases: one item and not opened gives that item's reply with clean=true; three items
            // and opened gives the first item's reply with clean=false; no items gives null, so
            // first() runs only on a non-empty list.
            val expanded = manager.opened && items.isNotEmpty()
            val handleExpand = (items.size == 1 || expanded)
                .let { if (it) items.first().data.inlineReply else null }
            setNotification(handleExpand, !expanded)
            val anyCollapsed = items.any { it.data.isCollapsed() }
            // The expanded flag follows whether any row is still collapsed.
            launcher.themeManager.expanded.value = anyCollapsed

            // Suggestions are searched on the Default dispatcher while the plain rows stay shown;
            // flagged rows that get results are then swapped in at their own indexes through
            // copyWithChildren.
            if (items.any { it.data.isFlagged() }) {
                val updates = mutableListOf<Triple<GroupedNotificationItem, List<NotificationAction>, Int>>()
                launcher.launch {
                    withContext(Dispatchers.Default) {
                        items.forEachIndexed { index, item ->
                            val data = item.data
                            if (data.isFlagged()) {
                                val apps = SuggestionFinder.findSuggestions(data, launcher.context)
                                if (apps.isNotEmpty()) {
                                    updates.add(Triple(item, apps, index))
                                }
                            }
                        }
                    }
                    if (updates.isNotEmpty()) {
                        val newList = ArrayList(items)
                        updates.forEach {
                            newList[it.third] = it.first.copyWithChildren(it.second)
                        }
                        adapter.setItems(newList)
                    }
                }
            }
        }

        // Keeps the pending reply only while it is recent and belongs to this shortcut.
        private fun clearExpiredReply() {
            val reply = manager.pendingReply ?: return
            // The window is 1000 * 60 * 10 = 600000 ms, that is ten minutes; a reply from another
            // shortcut, or any reply held while the action is not a shortcut, is cleared at once.
            val stillValid = System.currentTimeMillis() - reply.time < 1000 * 60 * 10 &&
                    action is ShortcutInfo2 && reply.action == action.shortcutId
            if (!stillValid) {
                manager.clearPendingReply()
            }
        }

        companion object
    }

    /** The shortcuts [item] lists in the actions panel, those of its activity first by rank, as the table keeps them. */
    private fun CacheDao.shortcutsFor(item: ItemInfo2): List<ShortcutEntity> {
        // An item with no user yields no shortcuts, and an item that is not a shortcut passes a
        // null activity.
        val user = item.utils.user ?: return emptyList()
        val activity = (item as? ShortcutInfo2)?.componentName?.className
        return getAllActivityShortcuts(item.utils.packageName, activity, launcher.userManager.serialNumberFor(user))
    }

    companion object
}

/** The panel opens over the list: a scroll or a drag of the scrollbar stops where it is. */
private fun ScrollbarModel.clearScrollState() {
    // Stops both the list's running scroll and the scrollbar's own scroll.
    cancelRecyclerScroll()
    cancelScroll()
}

/*
 * Wraps one NotificationData as a list item of kind 5 whose click, move, binding and comparisons
 * are all handed to that data. A click on an item that is not read-only goes to the data first.
 * Only if the data handles it is the theme manager's sub-action opened: the open is logged, and a
 * matching pending reply is cleared. A move cancels the notification and scrolls back to the old
 * position. Items are matched and hashed only by their data.
 */
package dralalio.launcher.notification

import android.view.View
import dralalio.launcher.core.AppComponent
import dralalio.launcher.util.IdGenerator
import dralalio.launcher.util.VersionChecks
import java.util.Objects
import unnamed.ActionDispatcher
import unnamed.ActionsManager
import unnamed.AppItem
import unnamed.ShortcutInfo2
import unnamed.Selectable
import unnamed.TileAdapter

class GroupedNotificationItem(context: AppComponent, val data: NotificationData, private val index: Int, private val readOnly: Boolean) : AppItem(context, 5, IdGenerator.Defaults.defaultId()), Selectable {

    /**
     * Set only on the item returned by copyWithChildren, and compared in isSameContent on older
     * API levels.
     */
    private var copied = false
    /**
     * Starts true and is passed to the data on each bind, so a fresh item draws as checked.
     */
    private var checked = true

    init {
        // bit 1 keeps the entry visible (AppItem.isVisible); bit 2 marks one that expands
        flags = if (data.isExpandable) 3 else 1
    }

    /**
     * The actions go into the data object itself, which the new item shares, so this item sees
     * them as well.
     */
    fun copyWithChildren(list: List<NotificationAction>): GroupedNotificationItem {
        data.addActions(list)
        return GroupedNotificationItem(host, data, index, readOnly)
                .also { it.copied = true }
    }

    /**
     * The id is the index given to the constructor, not the default id passed to AppItem.
     */
    override fun getId() = index

    /**
     * Another kind of item never matches; two grouped items match when their data reports the same
     * data.
     */
    override fun isSameItem(other: AppItem) = when {
        this === other -> true
        other !is GroupedNotificationItem -> false
        else -> data.isSameData(other.data)
    }

    /**
     * Only data feeds the hash, so two items over the same data hash alike whatever their index or
     * flags.
     */
    override fun hashCode() = Objects.hash(data)

    fun setChecked(checked: Boolean) {
        this.checked = checked
    }

    override fun onBindContent(holder: TileAdapter.TileViewHolder) =
            data.bindViewHolder(holder as TileAdapter.ActionsNotificationViewHolder, checked)

    override fun onClick(holder: TileAdapter.TileViewHolder, view: View) {
        if (readOnly) return
        // The sub-action step runs only when onContentClick returns true.
        if (data.onContentClick(view)) {
            host.themeManager.subAction?.run {
                host.actionDispatcher.handleActionClick(host, pendingReply, this@GroupedNotificationItem, data)
            }
        }
    }

    override fun onTileMove(from: Int, to: Int) {
        // The scroll happens only if cancelNotification(false) returns true.
        if (data.cancelNotification(false)) {
            host.themeManager.scrollTo(from)
        }
    }

    override fun isSameContent(other: AppItem): Boolean {
        // Throws IllegalArgumentException when given any other kind of item.
        require(other is GroupedNotificationItem)
        return when {
            !data.isSameContent(other.data) -> false
            // Equal content is then settled by counts on newer API levels and by the copied flag
            // on older ones, so a copy never matches its source there.
            VersionChecks.isNewApi -> data.hasSameCounts(other.data)
            else -> copied == other.copied
        }
    }

    override val viewType: Int get() {
        return 1
    }
}

/**
 * [entry] of the actions panel's item was opened through [item]: the panel's item counts as opened from
 * the notification, and a reply typed for that item is dropped, its conversation being open in its app.
 */
private fun ActionDispatcher.handleActionClick(launcher: AppComponent, reply: ActionsManager.ReplyState?,
                                               item: AppItem, entry: NotificationEntry) {
    // The sub-action is read again here, and nothing happens when it is unset.
    val sub = launcher.themeManager.subAction ?: return
    launcher.analytics.logActionItemOpen(launcher, sub.action, item, entry)
    val action = sub.action
    // The reply is kept unless its action equals this shortcut's id.
    if (reply != null && action is ShortcutInfo2 && reply.action == action.shortcutId) {
        launcher.themeManager.clearPendingReply()
    }
}

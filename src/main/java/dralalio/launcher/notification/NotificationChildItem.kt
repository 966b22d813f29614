package dralalio.launcher.notification

import android.view.View
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import unnamed.BaseScrollbarItem
import unnamed.BaseTileViewHolder
import unnamed.ChildItemBase
import unnamed.HomeScreenManager
import unnamed.Layoutable
import unnamed.TileAdapter

class NotificationChildItem(context: AppComponent, val parent: BaseScrollbarItem, val data: NotificationData, index: Int, viewType: Int) : ChildItemBase(context, 4, index, viewType, parent.key), Layoutable {

    /** On the home screen the row takes the place of its parent's row: its kind and priority. */
    override fun getItemCount() = (parent as Layoutable).itemCount

    override fun getPriority() = (parent as Layoutable).priority

    private var state = parent.getState()

    init {
        if (parent is NotificationChildItem) throw RuntimeException()
        flags = flags or 1
    }

    /** The list this row is swiped in; it puts back a row that stays. */
    private val swipeCallback get() = host.configLoader

    constructor(context: AppComponent, parent: BaseScrollbarItem, data: NotificationData) : this(context, parent, data, -1, 0)

    constructor(context: AppComponent, source: ChildItemBase, data: NotificationData) : this(context, source, data, source.index, source.viewType)

    override fun setState(state: Int) {
        parent.setState(state)
        this.state = state
    }

    override fun getState() = state

    override fun onBindContent(holder: TileAdapter.TileViewHolder) {
        require(holder is TileAdapter.PreviewNotificationViewHolder)
        super.onBindContent(holder)
        data.initCollapsedContent()
        data.bindExpandedViews(key, holder)
    }

    fun updateData(holder: TileAdapter.TileViewHolder) {
        data.refreshExpandedViews(holder as TileAdapter.PreviewNotificationViewHolder)
    }

    override fun onClick(holder: TileAdapter.TileViewHolder, view: View) {
        if (view.id != R.id.expand_button) {
            super.onClick(holder, view)
            return
        }
        host.themeManager.open(key, (holder as BaseTileViewHolder).headerView)
    }

    override fun onTileMove(from: Int, to: Int) {
        when (to) {
            16 -> if (!data.cancelNotification(false)) swipeCallback.onItemSwiped(from)
            else -> swipeCallback.onItemSwiped(from)
        }
    }
}

/** A swipe of the row at [position] ended without removing it: the row is drawn back in place. */
private fun HomeScreenManager.onItemSwiped(position: Int) = notifyChanged(position)

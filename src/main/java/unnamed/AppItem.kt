package unnamed

import android.content.Context
import android.view.View
import dralalio.launcher.core.AppComponent
import dralalio.launcher.scrollbar.SectionLabel
import dralalio.launcher.scrollbar.SectionScrollbar
import dralalio.launcher.sesame.SesameShortcutItem
import dralalio.launcher.util.FeatureFlags
import dralalio.launcher.util.IdGenerator

abstract class AppItem(protected val host: AppComponent, val type: Int, val itemId: Long = IdGenerator.defaults.nextId()) {

    protected val context: Context = host.context

    protected val appComponent: AppComponent get() = host

    init {
        // Value is not kept
        host.backgroundManager
    }

    protected val manager = host.configLoader

    open val scrollMode: SectionLabel get() = scrollbarItem

    /** The section this row is listed under on the scrollbar, see [scrollMode]. */
    open val scrollbarItem: SectionLabel get() = SectionScrollbar.defaultSpec

    val section: SectionLabel get() = scrollMode

    open val viewType: Int get() = type

    /** The scope of the component, for the loads this row starts. */
    protected val scope: AppComponent get() = host

    protected val resources: android.content.res.Resources get() = context.resources

    // Bit 1: visible, bit 4: expanded
    open var flags: Int = 1
    open var extraFlags: Int = 0
        protected set

    open fun isVisible() = (flags and 1) == 1

    open fun setVisible(value: Boolean) {
        flags = if (value) {
            flags or 1
        } else {
            flags and 1.inv()
        }
    }

    open fun setExpanded(value: Boolean) {
        flags = if (value) {
            flags or 4
        } else {
            flags and 4.inv()
        }
    }

    fun setScrollMode(section: SectionLabel) {
        setVisible(scrollMode == section)
    }

    /** [setScrollMode] under the name the scrollbar calls it by. */
    fun applyLabel(label: SectionLabel) = setScrollMode(label)

    open fun applyManagerState(i: Int, flags: Int) {
        manager.setState(i)
    }

    /** Binds the row's content to [holder]; each kind of row implements it. */
    protected abstract fun onBindContent(holder: TileViewHolder)

    /** Binds [holder] to this row: its visibility, then its content. */
    open fun bind(holder: TileViewHolder) {
        updateVisibility(holder)
    }

    fun onBindHolder(holder: TileViewHolder) {
        bind(holder)
    }

    /** A click on [view] of the row. */
    open fun onClick(holder: TileViewHolder, view: View) {}

    fun onLongClick(holder: TileViewHolder, view: View): Boolean = onTileLongClick(holder, view)

    /** The row was swiped or dragged from [from] toward [to]; rows that move override it. */
    open fun onTileMove(from: Int, to: Int) {}

    fun onMoved(from: Int, to: Int) {
        onTileMove(from, to)
    }

    open fun onTileLongClick(holder: TileViewHolder, anchor: View): Boolean {
        if (this is PreviewProvider) {
            val target = item
            return if (target is SesameShortcutItem && !FeatureFlags.sesameShortcutPopups) {
                false
            } else {
                ShortcutPopupAction.show(host, holder.itemView, target)
                true
            }
        } else {
            return false
        }
    }

    /**
     * Tries to show the tile if it was not visible
     *
     * @return True if it was hidden
     */
    fun tryShow(): Boolean {
        val changed = !isVisible()
        if (changed) {
            setVisible(true)
        }
        return changed
    }

    /** [tryShow] under the name the scrollbar calls it by, when a scroll ends: true when the row was hidden and is shown now. */
    fun isSelectable() = tryShow()

    open fun isSameItem(other: AppItem): Boolean {
        return itemId == other.itemId
    }

    open fun isSameContent(other: AppItem): Boolean {
        return other.flags == flags && other.type == type
    }

    fun updateVisibility(holder: TileViewHolder) {
        val visible = isVisible()
        if (visible != (holder.itemView.visibility == View.VISIBLE)) {
            holder.itemView.visibility = when (visible) {
                true -> View.VISIBLE
                else -> View.INVISIBLE
            }
        }
        if (visible) {
            onBindContent(holder)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AppItem) return false
        return itemId == other.itemId
    }

    override fun hashCode(): Int {
        return itemId.hashCode()
    }

    override fun toString(): String {
        return "BTTD(Ow7v2ymkY/E=${type}, JAM=${itemId})"
    }
}

/** The adapter's stable id of the row, see [AppItem.itemId]. */
val AppItem.id: Long get() = itemId

/** The screen manager redraws the row at [position] in its new state. */
private fun HomeScreenManager.setState(position: Int) = notifyChanged(position)

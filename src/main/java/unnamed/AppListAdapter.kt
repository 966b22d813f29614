/*
 * Feeds a RecyclerView from a SortedList of AppItems built from two lists, placeholders and then
 * items, or from a single EmptyItem when both are empty. Every change to either list goes through
 * rebuildList, whose replaceAll lets the SortedList compare old and new contents and report only
 * the differences through its callback. Display order comes from the comparator, not from the
 * order in which the lists are joined. Binding, view types, clicks and long clicks are handed to
 * the AppItem at the holder's current adapter position.
 */
package unnamed

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SortedList
import dralalio.launcher.core.AppComponent
import unnamed.Actions.SubAction
import unnamed.Tile.TileViewHolder

/**
 * This recycler view adapter shows the placeholder items and the items through a
 * [SortedList] of [AppItem]s, or a single [EmptyItem] when there are none.
 */
internal class ActionsAdapter constructor(
    private val context: AppComponent,
    subAction: SubAction,
    items: List<AppItem>,
) : RecyclerView.Adapter<TileViewHolder>(), TileListener, TileBinder {

    private var items = items
    private var placeholders: List<AppItem> = listOf()

    /**
     * Holds the shown list. Its callback turns each insert, removal, move or change into the
     * matching adapter notification, so no other method here calls notify directly.
     */
    private val differ = SortedList<AppItem>(
        AppItem::class.java,
        object : SortedList.Callback<AppItem>() {
            // Orders by sortIndex, then by sortKey when the indexes tie. For example, sortIndex 1
            // against 3 gives -2, so item1 sorts first. Every AppItem placed here must also be a
            // SortableItem, or the cast throws.
            override fun compare(item1: AppItem, item2: AppItem): Int {
                val s1 = item1 as SortableItem
                val s2 = item2 as SortableItem
                val index = s1.sortIndex - s2.sortIndex
                return if (index == 0) s1.sortKey - s2.sortKey else index
            }

            override fun onInserted(position: Int, count: Int) {
                notifyItemRangeInserted(position, count)
            }

            override fun onRemoved(position: Int, count: Int) {
                notifyItemRangeRemoved(position, count)
            }

            override fun onMoved(fromPosition: Int, toPosition: Int) {
                notifyItemMoved(fromPosition, toPosition)
            }

            override fun onChanged(position: Int, count: Int) {
                notifyItemRangeChanged(position, count)
            }

            // Only asked for entries that isSameItem matched; a false result is reported through
            // onChanged.
            override fun areContentsTheSame(item1: AppItem, item2: AppItem): Boolean =
                item1.isSameContent(item2)

            override fun areItemsTheSame(item1: AppItem, item2: AppItem): Boolean =
                item1.isSameItem(item2)
        })

    /**
     * Must stay below differ because Kotlin runs initializers in textual order; placed above it,
     * rebuildList would reach a differ that is not yet set.
     */
    init {
        rebuildList()
    }

    private fun rebuildList() {
        val bufferSize = placeholders.size + items.size
        val outputList = if (bufferSize == 0) {
            listOf(EmptyItem(context))
        } else {
            ArrayList<AppItem>(bufferSize).apply {
                addAll(placeholders)
                addAll(items)
            }
        }
        // replaceAll keeps entries matched by areItemsTheSame and reports only what differs, so a
        // rebuild with equal content sends no notifications.
        differ.replaceAll(outputList)
    }

    /**
     * Returns true if there are placeholder items in the list.
     */
    public fun hasPlaceholders(): Boolean = placeholders.isNotEmpty()

    /**
     * Replaces the placeholder list rather than adding to it. An empty list removes every
     * placeholder, and if items is also empty the EmptyItem is shown.
     */
    public fun setPlaceholders(items: List<AppItem>) {
        this.placeholders = items
        rebuildList()
    }

    /** The notifications shown above the shortcuts. */
    val notifications: List<AppItem> get() = placeholders

    /** Whether the panel shows notifications above the shortcuts. */
    val isOpen: Boolean get() = hasPlaceholders()

    /** Shows [notifications] above the shortcuts. */
    fun setItems(notifications: List<AppItem>) = setPlaceholders(notifications)

    /** Shows only [notification] above the shortcuts, as after a reply. */
    fun updateItem(notification: AppItem) = setPlaceholders(listOf(notification))

    /** Lists the shortcuts again. */
    fun load() = rebuildList()

    fun addItem(item: AppItem) {
        // Goes into items, so the next rebuildList keeps it, and a shown EmptyItem is replaced.
        items = items + item
        rebuildList()
    }

    override fun getItemCount(): Int = differ.size()


    override fun getItemViewType(position: Int): Int = differ[position].type

    /**
     * The position is read from the holder when the click happens, since it can change after
     * binding. At NO_POSITION the listener returns false, so the long click is not consumed.
     */
    override fun bind(holder: TileViewHolder, view: View) {
        view.setOnLongClickListener {
            val position = holder.adapterPosition
            when (position) {
                RecyclerView.NO_POSITION -> false
                else -> {
                    val item = differ[position]
                    item.onTileLongClick(holder, it)
                }
            }
        }
    }

    override fun onHolderRecycled(holder: RecyclerView.ViewHolder) {
    }

    override fun getTile(holder: RecyclerView.ViewHolder): AppItem? {
        val position = holder.adapterPosition
        // Also rejects positions at or past the list size, returning null instead of throwing.
        return if (position == RecyclerView.NO_POSITION || position >= differ.size()) {
            null
        } else {
            differ[position]
        }
    }

    override fun setPinned(holder: TileViewHolder, pin: Boolean) {

    }

    override fun pin(holder: TileViewHolder) {

    }

    override fun unpin(tile: TileViewHolder) = setPinned(tile, false)

    override fun onBindViewHolder(holder: TileViewHolder, position: Int) {
        differ[position].onBindHolder(holder)
    }

    override fun onCreateViewHolder(root: ViewGroup, viewType: Int): TileViewHolder =
        Tile.create(context, this@ActionsAdapter, root, viewType)

    override fun onTileMove(from: Int, to: Int): Boolean {
        return false
    }

    override fun canDrop(item: AppItem): Boolean {
        return false
    }

    override fun applyManagerState(holder: TileViewHolder, state: Int) {
        // Holders with no adapter position are skipped.
        val newPosition = holder.adapterPosition
        if (newPosition != RecyclerView.NO_POSITION) {
            val item = differ[newPosition]
            item?.applyManagerState(newPosition, state)
        }
    }

    override fun onTileRecycled(currentHolder: TileViewHolder) {
    }

    override fun onTileClick(holder: TileViewHolder, view: View) {
        view.setOnClickListener {
            getItemAt(holder)?.onClick(holder, it)
        }
    }

    fun release() {

    }

}

/** The adapter of the actions panel under the name its swipe callback uses. */
internal typealias AppListAdapter = ActionsAdapter

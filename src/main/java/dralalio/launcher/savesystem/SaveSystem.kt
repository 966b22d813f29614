/*
 * Keeps the launcher's items in memory: app tiles in an array indexed by id, shortcuts in a list
 * kept in comparator order, and folder cells in a list, all rebuilt from a DataSnapshot by
 * loadData, which the constructor calls. A PackedIntPair names one item, with its kind in y (0
 * tile, 1 folder cell, 2 shortcut) and its id in x, and lookups and removals dispatch on that
 * kind. Reads and writes lock on the instance. getAllItems caches a merged, sorted list that stays
 * until invalidateCache runs. Listeners added here get each added/updated/removed partition passed
 * to onEntitiesPartitioned.
 */
package dralalio.launcher.savesystem

import android.annotation.SuppressLint
import dralalio.launcher.core.AppComponent
import dralalio.launcher.core.CoreScope
import dralalio.launcher.core.DataSnapshot
import dralalio.launcher.savesystem.sql.PackedIntPair
import dralalio.launcher.util.EncodedBitmap
import dralalio.launcher.util.HomeActivityRef
import dralalio.launcher.util.LauncherUtil
import dralalio.launcher.util.SwitchCaseException
import dralalio.launcher.util.reportError
import java.util.Collections
import unnamed.CheckAppsChangedTask
import unnamed.ResourceRecord
import unnamed.ItemInfo
import unnamed.ShortcutInfo
import unnamed.ShortcutItem
import unnamed.WidgetCell

@Suppress("NAME_SHADOWING")
class SaveSystem(coroutineScope: CoreScope, snap: DataSnapshot) : EntityListConsumer {
    companion object {
        /** Sets or clears the custom icon of a shortcut row, see [ItemFactory.setCustomIcon]. */
        fun setCustomIcon(item: ResourceRecord, icon: EncodedBitmap?) = ItemFactory.setCustomIcon(item, icon)
    }

    private val context: CoreScope = coroutineScope

    /**
     * Tiles indexed by slot id; a null entry is an empty slot. loadData sizes it and addSlot grows
     * it.
     */
    private var slotsById: Array<ShortcutInfo?>? = null
    private var shortcuts: MutableList<ShortcutItem>? = null
    /**
     * Removal replaces this list with a filtered copy instead of changing it in place.
     */
    private var saveSlots: List<WidgetCell>? = null
    /**
     * addShortcut binary-searches with this comparator, so shortcuts must stay sorted by it.
     */
    private val shortcutComparator: Comparator<ItemInfo> = TaskIdComparator

    init {
        // Must run before any other member, since they all dereference the collections with !!.
        loadData(snap)
    }

    /**
     * An id at or past the array's end gives null instead of throwing; a negative id still throws.
     */
    private fun slotAt(i: Int): ShortcutInfo? = if (i < slotsById!!.size) slotsById!![i] else null

    @SuppressLint("SwitchIntDef")
    private fun removeRecord(record: PackedIntPair) {
        // Any kind other than 0, 1 or 2 throws SwitchCaseException.
        when (record.y) {
            0 -> clearSlot(record.x)
            1 -> removeSaveSlotById(record.x)
            2 -> removeShortcutById(record.x)
            else -> throw SwitchCaseException(record.y)
        }
    }

    @SuppressLint("SwitchIntDef")
    private fun convertRecord(pair: PackedIntPair): ItemInfo? {
        val record = pair

        // An id with no matching item of that kind gives null.
        return when (record.y) {
            0 -> getSlot(record.x)
            1 -> findSaveSlotById(record.x)
            2 -> findShortcutById(record.x)
            else -> throw SwitchCaseException(record.y)
        }
    }

    private fun findSaveSlotById(i: Int): WidgetCell? = synchronized(this) { saveSlots!!.find { it.itemData.id == i } }

    fun loadData(snapshot: DataSnapshot) = synchronized(this) {
        // Every tile's slotId must be at most pageCount; for example, a pageCount of 4 gives
        // indices 0 to 4.
        slotsById = Array<ShortcutInfo?>(snapshot.pageCount + 1) { null }
        for (tile in snapshot.tiles) {
            slotsById!![tile.slotId] = ShortcutInfo(context, tile)
        }

        // A mutable ArrayList is used so removeShortcutById and addShortcut can edit it. Its
        // snapshot order must already match shortcutComparator for the binary search to find the
        // right positions.
        shortcuts = snapshot.entries.mapTo(ArrayList<ShortcutItem>(snapshot.entries.size)) { ShortcutItem(context, it) }
        saveSlots = snapshot.folders.map { WidgetCell(context, it) }
    }

    fun findShortcutById(i: Int): ShortcutItem? = synchronized(this) { shortcuts!!.find { it.itemData.id == i } }

    fun removeSaveSlotById(i: Int) = synchronized(this) {
        saveSlots = saveSlots!!.filter { it.itemData.id != i }
    }

    fun toItem(record: PackedIntPair): ItemInfo? {
        return convertRecord(record)
    }

    @Synchronized
    fun getSlot(i: Int): ShortcutInfo? {
        return slotAt(i)
    }

    // SettingsActivity reads the launcher's own app
    fun getById(id: Int) = getSlot(id)

    @Synchronized
    fun getSlotList(): List<ShortcutInfo> {
        // Skips empty slots, tiles that are not draggable, and the tile for the launcher's own
        // home component.
        return slotsById!!.filterNotNull()
                .filter { it.isDraggable && it.componentName != HomeActivityRef.homeComponent }
    }

    @Synchronized
    fun removeItem(record: PackedIntPair) {
        removeRecord(record)
    }

    // WidgetManager drops the widget the home feed let go
    fun removeCache(record: PackedIntPair) = removeItem(record)

    fun clearSlot(i: Int) {
        synchronized(this) {
            // Ids past the end of the array are ignored.
            if (i < slotsById!!.size) {
                slotsById!![i] = null
            }
        }
    }

    fun removeShortcutById(i: Int) {
        synchronized(this) {
            // Removes every shortcut that TaskIdFilter(i) matches, not just the first one.
            shortcuts!!.removeAll(TaskIdFilter(i))
        }
    }

    /**
     * Returns a copy, so callers can iterate it while other threads change the list.
     */
    fun getShortcuts(): List<ShortcutItem> = synchronized(this) { ArrayList(shortcuts!!) }

    private var cachedAllItems: List<ItemInfo>? = null

    @Synchronized
    fun invalidateCache() {
        cachedAllItems = null
    }

    @Synchronized
    fun removeRecords(list: List<PackedIntPair>) = list.forEach {
        removeRecord(it)
    }

    @Synchronized
    fun getAllItems(): List<ItemInfo> {
        // A cached list is returned unchanged until invalidateCache runs, even if items were
        // added, removed or reloaded since.
        cachedAllItems?.let { return it }

        val apps = getSlotList()
        val shortcuts = getShortcuts()
        val list = ArrayList<ItemInfo>(apps.size + shortcuts.size)
        list += apps
        list += shortcuts

        // Tiles and shortcuts are merged and then sorted together by the comparator that ItemInfo
        // gives for this context.
        Collections.sort(list, ItemInfo.getComparator(context))
        this.cachedAllItems = list
        return list
    }

    fun getSaveSlots(): List<WidgetCell> = synchronized(this) { ArrayList(saveSlots!!) }

    @Synchronized
    fun getItemForRecord(record: PackedIntPair): ItemInfo? {
        return convertRecord(record)
    }

    @Synchronized
    fun addItem(item: ItemInfo) {
        when (item.itemData.type) {
            // Only tiles (0) and shortcuts (2) are accepted; a folder-cell type of 1 throws here.
            0 -> addSlot(item as ShortcutInfo)
            2 -> addShortcut(item as ShortcutItem)
            else -> throw SwitchCaseException(item.itemData.type)
        }
    }

    fun addSlot(slot: ShortcutInfo) = synchronized(this) {
        val index = slot.itemData.id

        // grow the array with some headroom for further slots
        if (index >= slotsById!!.size) {
            // The array grows with ten spare entries. For example, size 5 and id 7 give
            // copyOf(18), and the new entries are null.
            slotsById = slotsById!!.copyOf(index + 1 + 10)
        }
        slotsById!![index] = slot
    }

    @Synchronized
    fun addShortcut(item: ShortcutItem) {
        // A non-negative result means an equal shortcut is already present; a negative result
        // encodes the insertion point.
        val index = Collections.binarySearch(shortcuts!!, item, shortcutComparator)
        if (index >= 0) {
            // The equal shortcut is reported and then replaced, so the list never holds two
            // entries that compare equal.
            reportError(RuntimeException("Shortcut inserted, but overwritten. New: $item Old: ${shortcuts!![index]}"))
            shortcuts!![index] = item
        } else {
            shortcuts!!.add(LauncherUtil.abs(index), item)
        }
    }

    @Synchronized
    fun getSlotsArray(): Array<ShortcutInfo?> = slotsById!!.copyOf()

    /**
     * Listeners are only appended; nothing removes them, and duplicates are kept.
     */
    private val listeners = mutableListOf<EntityListConsumer>()

    fun addListener(listener: EntityListConsumer) {
        this.listeners.add(listener)
    }

    override fun onEntitiesPartitioned(
            added: List<ItemInfo>,
            updated: List<ItemInfo>,
            removed: List<ItemInfo>
    ) {
        // Each listener gets the same three lists, in the order the listeners were added.
        for (listener in listeners) {
            listener.onEntitiesPartitioned(added, updated, removed)
        }
    }

    @Synchronized
    fun convertRecords(list: List<PackedIntPair>): List<ItemInfo> {
        // Records that resolve to null are dropped, so the result can be shorter than the input.
        val entities = list.mapNotNull {
            convertRecord(it)
        }
        return entities
    }

    // The names the tasks, feeds and screens use
    fun findById(id: Int): ShortcutInfo? = getSlot(id)

    fun findShortcut(id: Int): ShortcutInfo? = getSlot(id)

    fun findItemById(id: Int): ShortcutInfo? = getSlot(id)

    fun findItem(id: Int): ShortcutItem? = findShortcutById(id)

    fun findItemForRecord(record: PackedIntPair): ItemInfo? = getItemForRecord(record)

    fun loadItems(records: List<PackedIntPair>): List<ItemInfo> = convertRecords(records)

    val slots: Array<ShortcutInfo?>
        get() = getSlotsArray()

    @get:JvmName("allItemsList")
    val allItems: List<ItemInfo>
        get() = getAllItems()

    /** All items, as the usage dump ([all]) and the media screen ([items]) read them. */
    val all: List<ItemInfo>
        get() = getAllItems()

    val items: List<ItemInfo>
        get() = getAllItems()

    /** The apps the lists show. */
    val appList: List<ItemInfo>
        get() = getSlotList()

    fun iterator(): Iterator<ItemInfo> = getAllItems().iterator()

    fun setListener(listener: EntityListConsumer) = addListener(listener)

    /** Drops the sorted list, so the next read sorts the items anew. */
    fun refreshAppList() = invalidateCache()

    /** Loads the items of a new [snapshot], as after the first start rewrote the database. */
    fun put(snapshot: DataSnapshot) = loadData(snapshot)

    fun refresh() = refreshAppList()


    fun getShortcut(id: Int): ShortcutInfo? = getSlot(id)

    /** Brings the saved apps up to date with the ones installed now, after a start. */
    fun save() {
        // context must be an AppComponent or the cast throws. The task is built with that
        // component's save system.
        CheckAppsChangedTask(context, (context as AppComponent).saveSystem)
    }
}

/** The save system as the sorted feed reads its items. */
typealias SaveRepository = SaveSystem

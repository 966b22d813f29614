package unnamed

import dralalio.launcher.core.CoreScope
import dralalio.launcher.core.CoreSession
import dralalio.launcher.savesystem.sql.PackedIntPair

/**
 * What a task changed in the database, to be applied to the launcher's model once the task is done:
 * the items whose rows were removed (by their records), the items that are new, and the items whose
 * rows were rewritten. The tasks collect the changes on a background dispatcher and apply them with
 * [commit] (also named [write], [execute] and [flush]) back on the launcher's own context, which
 * updates the save system and tells its listeners (the feeds among them).
 */
class ModelWriter(private val core: CoreScope) {

    /** A rewritten row and the item that shows it; [apply] gives the item as it shows the new row. */
    abstract class Change(val item: ItemInfo2) {
        abstract fun apply(core: CoreScope): ItemInfo2
    }

    /** An app's row: the app's item binds it. */
    open class AppUpdate(item: ItemInfo2, val entity: AppEntity) : Change(item) {
        override fun apply(core: CoreScope): ItemInfo2 = (item as ShortcutInfo2).also { it.bind(AppDetails(entity)) }
    }

    /** A shortcut's row: the shortcut's item binds it. */
    open class ShortcutUpdate(item: ItemInfo2, val entity: ShortcutEntity) : Change(item) {
        override fun apply(core: CoreScope): ItemInfo2 = (item as ShortcutItem).also { it.bind(entity) }
    }

    /** A widget's row: the widget's cell binds it. */
    class WidgetUpdate(item: ItemInfo2, val entity: WidgetEntity) : Change(item) {
        override fun apply(core: CoreScope): ItemInfo2 = (item as WidgetCell).also { it.bindItem(entity) }
    }

    // The names the tasks give the changes
    class Entry(item: ItemInfo2, entity: AppEntity) : AppUpdate(item, entity)

    class ModelWriterAdd(item: ItemInfo2, entity: AppEntity) : AppUpdate(item, entity)

    class ModelWriterUpdate(item: ItemInfo2, entity: ShortcutEntity) : ShortcutUpdate(item, entity)

    class Update(item: ItemInfo2, entity: ShortcutEntity) : ShortcutUpdate(item, entity)

    private val removed = ArrayList<PackedIntPair>()
    private val added = ArrayList<ItemInfo2>()
    private val changes = ArrayList<Change>()
    private var reorder = false

    /** The item of [record] was removed. */
    fun add(record: PackedIntPair) {
        removed.add(record)
    }

    fun addAll(records: List<PackedIntPair>) {
        removed.addAll(records)
    }

    fun write(records: List<PackedIntPair>) = addAll(records)

    fun removePinnedEntry(record: PackedIntPair) = add(record)

    /** [item] is new. */
    fun add(item: ItemInfo2) {
        added.add(item)
    }

    fun addItem(item: ItemInfo2) = add(item)

    /** A row was rewritten; [labelChanged] when its item's label (and so its place in the lists) changed. */
    fun add(change: Change, labelChanged: Boolean) {
        changes.add(change)
        reorder = reorder || labelChanged
    }

    fun addUpdate(change: Change, labelChanged: Boolean) = add(change, labelChanged)

    fun apply(change: Change, labelChanged: Boolean) = add(change, labelChanged)

    fun enqueueUpdate(change: Change, labelChanged: Boolean) = add(change, labelChanged)

    /** Applies the changes to the save system and tells its listeners. */
    fun commit() {
        if (removed.isEmpty() && added.isEmpty() && changes.isEmpty()) {
            return
        }
        val store = (core as CoreSession).saveStore
        val removedItems = store.convertRecords(removed)
        store.removeRecords(removed)
        for (item in added) {
            store.addItem(item)
        }
        val updated = ArrayList<ItemInfo2>(changes.size)
        for (change in changes) {
            updated.add(change.apply(core))
        }
        if (reorder || removedItems.isNotEmpty() || added.isNotEmpty()) {
            store.invalidateCache()
        }
        store.onEntitiesPartitioned(ArrayList(added), updated, removedItems)
    }

    fun write() = commit()

    fun execute() = commit()

    fun flush() = commit()
}

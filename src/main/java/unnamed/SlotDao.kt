package unnamed

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import dralalio.launcher.savesystem.sql.PackedIntPair

/**
 * The Feed table: which items each feed holds, in order. A feed is keyed by its id and type: type 0
 * for the launcher's own feeds (favorites, most used, ...), type 1 for the feed of one item.
 */
@Dao
abstract class SlotDao {
    @Query("SELECT * FROM Feed WHERE type = (:type) ORDER BY id ASC, item_index ASC")
    abstract fun loadAll(type: Int): Array<SaveSlot>

    @Query("SELECT item_id, item_type FROM Feed WHERE id = (:id) AND type = (:type) ORDER BY item_index ASC")
    abstract fun findRecords(id: Int, type: Int): List<PackedIntPair>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertAll(rows: List<SaveSlot>)

    @Query("DELETE FROM Feed WHERE id = (:id) AND type = (:type)")
    abstract fun deleteFeed(id: Int, type: Int)

    /** Drops the feeds of type [type] whose ids are in [ids]. */
    @Query("DELETE FROM Feed WHERE id IN (:ids) AND type = (:type)")
    abstract fun updateSlots(ids: List<Int>, type: Int)

    @Query("DELETE FROM Feed")
    abstract fun clear()

    /** Replaces the items of one feed. */
    @Transaction
    open fun insert(id: Int, type: Int, items: List<PackedIntPair>) {
        deleteFeed(id, type)
        insertAll(items.mapIndexed { index, item -> SaveSlot(id, type, item, index) })
    }

    fun updateSlot(id: Int, type: Int) = updateSlots(listOf(id), type)
}

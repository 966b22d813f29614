package unnamed

import androidx.room.Entity
import dralalio.launcher.savesystem.sql.PackedIntPair

/**
 * A row of the Feed table: the feed (id), its type, the item (item_id, item_type) and the item's index
 * in the feed. Nothing changes after construction.
 */
@Entity(tableName = "Feed", primaryKeys = ["id", "type", "item_index"])
class SaveSlot(
    private val firstValue: Int,
    private val secondValue: Int,
    private val database: PackedIntPair,
    private val thirdValue: Int
) {
    fun getSecondValue() = secondValue
    fun getDatabase() = database
    fun getThirdValue() = thirdValue
    fun getFirstValue() = firstValue

    /** The feed the row belongs to (the Feed table's id). */
    val index: Int
        get() = firstValue

    /** The item the row holds. */
    val record: PackedIntPair
        get() = database
}

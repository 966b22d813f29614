package unnamed

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import dralalio.launcher.savesystem.sql.PackedIntPair

/**
 * The Oc table: one row per launch of an item, keyed by its time.
 */
@Dao
interface SaveDataAccess {
  fun addAll(records: List<PackedIntPair>) {
    for (entry in records) {
      removeRange(entry.x, entry.y)
    }
  }

  @Query("DELETE FROM Oc")
  fun clear()

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  fun add(savedHitEntity: CachedRecord)

  /** Drops the launches of the item [start] of type [end]. */
  @Query("DELETE FROM Oc WHERE item_id = (:start) AND item_type = (:end)")
  fun removeRange(start: Int, end: Int)

  @Query("SELECT * FROM Oc WHERE date >= (:start) AND date <= (:end) ORDER BY date ASC")
  fun query(start: Long, end: Long): Array<CachedRecord>

  @Query("SELECT MAX(date) FROM Oc")
  fun lastTimestamp(): Long

  // The names the tasks and screens use
  fun insertAll(records: List<PackedIntPair>) = addAll(records)

  fun removeAll(records: List<PackedIntPair>) = addAll(records)

  fun deleteById(id: Int, type: Int) = removeRange(id, type)

  fun setPageKind(id: Int, type: Int) = removeRange(id, type)

  fun save(record: CachedRecord) = add(record)

  fun findBetween(start: Long, end: Long): Array<CachedRecord> = query(start, end)

  fun getUsageEntities(start: Long, end: Long): Array<CachedRecord> = query(start, end)
}

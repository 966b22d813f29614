package unnamed

import androidx.room.Entity
import dralalio.launcher.savesystem.sql.PackedIntPair

/**
 * A row of the Oc table: the launch of an item at a time. date (rowId), item_id and item_type
 * (record) and flags (timestamp).
 */
@Entity(tableName = "Oc", primaryKeys = ["date"])
class CachedRecord(
  val rowId: Long,
  val record: PackedIntPair,
  val timestamp: Long) {

  override fun toString(): String =
    "AgTPwgm0Z+0(KQb+yQ=" + rowId + ", JAnswzSZ=" + record + ", Kwvryw4=" + timestamp + ")"
}

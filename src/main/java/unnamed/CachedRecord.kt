package unnamed

import dralalio.launcher.savesystem.sql.PackedIntPair

class CachedRecord(
  val rowId: Long,
  val record: PackedIntPair,
  val timestamp: Long) {

  override fun toString(): String =
    "AgTPwgm0Z+0(KQb+yQ=" + rowId + ", JAnswzSZ=" + record + ", Kwvryw4=" + timestamp + ")"
}

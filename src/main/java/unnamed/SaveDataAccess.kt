package unnamed

import dralalio.launcher.savesystem.sql.PackedIntPair

interface SaveDataAccess {
  fun addAll(records: List<PackedIntPair>) {
    for (entry in records) {
      removeRange(entry.x, entry.y)
    }
  }

  fun clear()

  fun add(savedHitEntity: CachedRecord)

  fun removeRange(start: Int, end: Int)

  fun query(start: Long, end: Long): Array<CachedRecord>

  fun lastTimestamp(): Long
}

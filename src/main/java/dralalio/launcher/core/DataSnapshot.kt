package dralalio.launcher.core

import dralalio.launcher.savesystem.sql.DataBase

import unnamed.AppDetails
import unnamed.ResourceRecord
import unnamed.SaveSlot
import unnamed.WidgetEntity

/**
 * Rows read once from a [DataBase] when the snapshot is built.
 *
 * @property database The database the snapshot was read from.
 * @property pageCount Count reported by the history DAO, or 0 when it reports none.
 * @property tiles Rows loaded from the history DAO.
 * @property entries Rows loaded from the cache DAO.
 * @property folders Rows loaded from the profile DAO.
 * @property widgets Rows loaded from the slot DAO for id 0.
 */
class DataSnapshot(base: DataBase) {
    val database: DataBase = base

    val pageCount: Int = base.historyDao.count() ?: 0

    val tiles: Array<AppDetails> = base.historyDao.loadAll()

    val entries: List<ResourceRecord> = base.cacheDao.loadAll()

    val folders: Array<WidgetEntity> = base.profileDao.loadAll()

    val widgets: Array<SaveSlot> = base.slotDao.loadAll(0)
}

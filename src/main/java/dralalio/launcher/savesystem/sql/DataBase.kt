package dralalio.launcher.savesystem.sql

import androidx.room.RoomDatabase

import unnamed.ItemStore
import unnamed.PurchaseRepository
import unnamed.SlotDao
import unnamed.AppDao
import unnamed.SaveDataAccess
import unnamed.CacheDao
import unnamed.SaveDao

abstract class DataBase : RoomDatabase() {
    abstract fun getSaveDao(): SaveDao
    abstract fun getPageDao(): SaveDataAccess
    abstract fun getSlotDao(): SlotDao
    abstract fun getProfileDao(): ItemStore
    abstract fun getSettingsDao(): PurchaseRepository
    abstract fun getHistoryDao(): AppDao
    abstract fun getCacheDao(): CacheDao
}

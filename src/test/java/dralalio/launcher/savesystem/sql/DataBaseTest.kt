/*
 * Exercises DataBase in memory: rows go in through one DAO and come back through others, so the
 * tests check that those DAOs agree on tables, keys and order. One test covers apps, their ids,
 * icons and deletion; the other covers shortcuts, widgets, ordered pair lists, timestamped records
 * and purchase rows.
 */
package dralalio.launcher.savesystem.sql

import androidx.room.Room
import org.robolectric.RuntimeEnvironment
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.AppEntity
import unnamed.CachedRecord
import unnamed.PurchaseParams
import unnamed.ShortcutEntity
import unnamed.WidgetEntity

@RunWith(RobolectricTestRunner::class)
class DataBaseTest {
    private lateinit var db: DataBase

    @Before
    fun open() {
        // Each test gets a fresh, empty database; main-thread queries are allowed because Room
        // otherwise rejects them, and these tests call the DAOs directly.
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), DataBase::class.java)
            .allowMainThreadQueries()
            .build()
    }

    @After
    fun close() = db.close()

    /**
     * Builds an app row with id 0 and its class name as label; the tests read the real id back
     * through findId instead of relying on that 0.
     */
    private fun app(pkg: String, cls: String) =
        AppEntity(0, pkg, cls, 0L, 0, 0, 1L, 100L, 100L, 100L, 0, 0, 0, 0L).apply {
            label = cls
            normalizedLabel = cls.lowercase()
            icon = byteArrayOf(1, 2)
        }

    @Test
    fun appsGetIdsAndComeBack() {
        db.historyDao.insert(app("a.b", "Main"))
        db.historyDao.insert(app("a.b", "Other"))
        val id = db.appDao.findId("a.b", "Other", 0L)!!
        assertEquals("Other", db.apps.findByKey(id)!!.label)
        assertEquals(2, db.historyDao.loadAll().size)
        assertEquals(2, db.historyDao.count())
        assertArrayEquals(byteArrayOf(1, 2), db.appDao.getIcon("a.b", "Main", 0L))
        assertEquals(true, db.apps.exists("a.b"))
        db.historyDao.deleteAppIds(listOf(id))
        assertNull(db.appDao.findByKey(id))
    }

    @Test
    fun shortcutsWidgetsFeedsLaunchesAndPurchases() {
        val shortcut = ShortcutEntity(0, "a.b", null, 0L, "s1", "", "", "Label", null, "label", 2, null, 0,
            null, 0, 5L, 0, 0, 0, 0, null, null, 0)
        db.cacheDao.insertShortcut(shortcut)
        val shortcutId = db.cacheDao.findShortcutId("a.b", "s1", 0L)!!
        assertEquals("Label", db.shortcutDao().findByKey(shortcutId)!!.label)
        assertEquals(listOf(shortcutId), db.cacheDao.loadAll().map { it.kind })
        assertEquals("s1", db.cacheDao.getShortcutsForPackage("a.b", 0L).single().shortcutId)

        db.itemStore.insert(WidgetEntity(0, "w.p", "w.p.Provider", 0L, 1L, 42, "W", "w", 100, 3, 0, 0))
        // allocateId is given the same 42 passed when the widget was inserted, and the id it
        // returns is then used for that widget's margin mode.
        val widgetId = db.itemStore.allocateId(42)!!
        db.profileDao.updateMarginMode(widgetId, 1)
        assertEquals(1, db.profileDao.loadAll().single().marginMode)

        // The two pairs are stored under 6 and 0 and must come back in the order given; the slot
        // rows' third values 0 and 1 are expected to follow that order.
        db.dispatchers.insert(6, 0, listOf(PackedIntPair(shortcutId, 2), PackedIntPair(widgetId, 1)))
        assertEquals(listOf(PackedIntPair(shortcutId, 2), PackedIntPair(widgetId, 1)), db.recordDao.findRecords(6, 0))
        assertEquals(listOf(0, 1), db.slotDao.loadAll(0).map { it.getThirdValue() })

        db.saveHelper.save(CachedRecord(1000L, PackedIntPair(shortcutId, 2), 1L))
        db.saveHelper.save(CachedRecord(2000L, PackedIntPair(widgetId, 1), 1L))
        assertEquals(listOf(1000L, 2000L), db.pageDao.findBetween(0L, 3000L).map { it.rowId })
        // After this call the usage query is expected to drop the shortcut's record at 1000 and
        // keep only the widget's at 2000.
        db.pageDao.setPageKind(shortcutId, 2)
        assertEquals(2000L, db.usageDao().getUsageEntities(0L, 3000L).single().rowId)
        assertEquals(2000L, db.pageDao.lastTimestamp())

        db.getSettingsDao().insertAll(listOf(PurchaseParams("pro", "token", 7L, "order", "", 1)))
        // The row was inserted with flags 1; after putInt with 2 the test expects 3, so the put
        // must add to the flags rather than replace them.
        db.getSettingsDao().putInt("token", 2)
        db.getSettingsDao().updateString("token", "jwt")
        val purchase = db.getSettingsDao().all!!.single()!!
        assertEquals(3, purchase.flags)
        assertEquals("jwt", purchase.uri)
        assertEquals("pro", purchase.getBranch())
    }
}

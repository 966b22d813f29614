/*
 * Builds a version 44 database file by hand with raw SQL, then opens it through
 * DatabaseProvider.buildDatabase, which has to migrate it to version 46. The checks then read the
 * hand-inserted app, shortcut and widget through the migrated DAOs. They run on a separate thread,
 * and the test waits for that thread, so a failed assertion there still fails the test.
 */
package dralalio.launcher.savesystem.sql

import android.app.Application
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.concurrent.Executors
import unnamed.DatabaseProvider

// A plain Application: the launcher's own boot would open the same database while the test builds it
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DatabaseProviderTest {

    /** A database as version 44 left it: the tables the migration to 44 creates, with one app and one shortcut. */
    private fun createVersion44(context: Context) {
        // The rows checked later are found only if this file name is the one buildDatabase opens.
        val db = context.openOrCreateDatabase("DataBase", Context.MODE_PRIVATE, null)
        db.execSQL("CREATE TABLE IF NOT EXISTS Feed ( 'id' INTEGER NOT NULL, 'type' INTEGER NOT NULL, 'item_id' INTEGER NOT NULL, 'item_type' INTEGER NOT NULL,'item_index' INTEGER NOT NULL, PRIMARY KEY('id','type','item_index'))")
        db.execSQL("CREATE TABLE IF NOT EXISTS App ( 'id' INTEGER NOT NULL, 'package_name' TEXT NOT NULL, 'class_name' TEXT NOT NULL, 'user' INTEGER NOT NULL, 'flags' INTEGER NOT NULL, 'icon' BLOB NOT NULL, 'icon_color' INTEGER NOT NULL, 'version_code' 'INTEGER' NOT NULL, 'install_date' INTEGER NOT NULL, 'added_to_db_date' INTEGER NOT NULL, 'last_updated_date' INTEGER NOT NULL, 'label' TEXT NOT NULL, 'normalized_label' TEXT NOT NULL, 'categories' INTEGER NOT NULL, 'store_cat' INTEGER NOT NULL, 'usage' INTEGER NOT NULL, 'rank' INTEGER NOT NULL, PRIMARY KEY(id))")
        db.execSQL("CREATE TABLE IF NOT EXISTS Widget ( 'id' INTEGER NOT NULL, 'package_name' TEXT NOT NULL, 'class_name' TEXT NOT NULL, 'user' INTEGER NOT NULL, 'time_stamp' INTEGER NOT NULL, 'widget_id' INTEGER NOT NULL, 'width' INTEGER NOT NULL, 'height' INTEGER NOT NULL, 'alignment' INTEGER NOT NULL, 'label' TEXT NOT NULL, 'normalized_label' TEXT NOT NULL, 'flags' INTEGER NOT NULL, PRIMARY KEY(`id`))")
        db.execSQL("CREATE TABLE IF NOT EXISTS Shortcut( 'id' INTEGER NOT NULL, 'package_name' TEXT NOT NULL, 'class_name' TEXT, 'user' INTEGER NOT NULL, 'shortcut_id' TEXT NOT NULL, 'launch_intents' TEXT NOT NULL, 'categories' TEXT NOT NULL, 'label' TEXT NOT NULL, 'normalized_label' TEXT NOT NULL, 'flags' INTEGER NOT NULL, 'icon' BLOB, 'icon_color' INTEGER NOT NULL, 'custom_icon' BLOB, 'custom_icon_color' INTEGER NOT NULL, 'time_stamp' INTEGER NOT NULL, 'type' INTEGER NOT NULL, 'fallback_app_id' INTEGER NOT NULL, 'app_id' INTEGER NOT NULL, 'usage' INTEGER NOT NULL, 'icon_res' TEXT, 'long_label' TEXT, 'rank' INTEGER NOT NULL, 'disabled_message' TEXT, 'disabled_reason' INTEGER NOT NULL, PRIMARY KEY(`id`))")
        db.execSQL("CREATE TABLE IF NOT EXISTS Oc ( 'date' INTEGER NOT NULL, 'item_id' INTEGER NOT NULL, 'item_type' INTEGER NOT NULL, 'flags' INTEGER NOT NULL, PRIMARY KEY('date'))")
        // The unique index on package, class and user is part of the version 44 schema the
        // migration starts from.
        db.execSQL("CREATE UNIQUE INDEX app_entity_pcu_index ON App (package_name, class_name, user)")
        // App row 3 is read back by its id after the migration.
        db.execSQL("INSERT INTO App VALUES (3, 'a.b', 'a.b.Main', 0, 0, x'01', 0, 1, 0, 0, 0, 'Main', 'main', 0, 0, 0, 0)")
        // Shortcut row 5 has shortcut_id 's1', which is expected back as its token, with a null
        // hint.
        db.execSQL("INSERT INTO Shortcut VALUES (5, 'a.b', NULL, 0, 's1', '', '', 'Label', 'label', 2, NULL, 0, NULL, 0, 7, 0, 0, 3, 0, NULL, NULL, 0, NULL, 0)")
        // The widget row stores 2 in its alignment column; after the migration the test expects
        // its alignment to read as 1.
        db.execSQL("INSERT INTO Widget VALUES (1, 'w.p', 'w.p.Provider', 0, 0, 42, 100, 3, 2, 'W', 'w', 0)")
        // Setting SQLite's user_version to 44 makes Room run its migrations from 44 when it opens
        // the file.
        db.version = 44
        // Closed so that buildDatabase opens the file itself.
        db.close()
    }

    @Test
    fun version44MigratesToTheSchemaOf46() {
        val context = RuntimeEnvironment.getApplication()
        createVersion44(context)

        val db = DatabaseProvider.buildDatabase(context)
        // Room reads off the main thread only
        Executors.newSingleThreadExecutor().submit {
            // Opening the database for reading is what runs the migration, so the version is
            // checked first.
            assertEquals(46, db.openHelper.readableDatabase.version)
            assertEquals("a.b.Main", db.appDao.findByKey(3)!!.className)
            assertEquals("s1", db.cacheDao.findById(5)!!.token)
            assertEquals(null, db.cacheDao.findById(5)!!.hint)
            assertEquals(1, db.profileDao.loadAll().single().alignment)
        }.get()
        db.close()
    }
}

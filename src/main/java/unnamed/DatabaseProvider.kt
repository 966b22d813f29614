/*
 * Builds the Room database for DataBase and registers the schema migrations that bring an existing
 * file from version 40 up to 46. buildDatabase gives Room a list of MigrationStep objects. Each
 * one wraps a lambda of raw SQL for a single version step, and its migrate just runs that lambda.
 * Room chains the steps that lie between the installed version and the target. The only thing the
 * steps share is the Context, which the 42→43 step uses to read the current user's serial number.
 */
package unnamed

import android.content.Context
import android.os.Process
import android.os.UserManager
import androidx.room.Room
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import dralalio.launcher.savesystem.sql.DataBase

object DatabaseProvider {
    /**
     * Each call builds a new instance. The migrations run when Room first opens the file, not
     * inside this method.
     */
    fun buildDatabase(context: Context): DataBase {
        // The file name "DataBase" must stay the same. Under another name, existing installs would
        // open a fresh file and these migrations would never touch their data.
        return Room.databaseBuilder(context, DataBase::class.java, "DataBase")
            .addMigrations(
                MigrationStep(40, 41) { db ->
                    db.execSQL("DROP INDEX index_NShortcutEntity_shortcut_id")
                },
                MigrationStep(41, 42) { db ->
                    db.execSQL("ALTER TABLE AppEntity ADD COLUMN rank INTEGER NOT NULL DEFAULT 0")
                },
                MigrationStep(42, 43) { db ->
                    // Existing rows are assigned to the current user's serial number
                    val userManager = context.getSystemService(Context.USER_SERVICE) as UserManager
                    // The serial number is read once, while the migration runs, and written into
                    // each DEFAULT clause below. Every existing row therefore gets the serial of
                    // the user running the process at upgrade time.
                    val user = userManager.getSerialNumberForUser(Process.myUserHandle())
                    db.execSQL("ALTER TABLE ShortcutEntity ADD COLUMN user INTEGER NOT NULL DEFAULT $user")
                    db.execSQL("ALTER TABLE WidgetEntity ADD COLUMN user INTEGER NOT NULL DEFAULT $user")
                    db.execSQL("ALTER TABLE AppEntity ADD COLUMN user INTEGER NOT NULL DEFAULT $user")
                    db.execSQL("ALTER TABLE NSCEntity ADD COLUMN user INTEGER NOT NULL DEFAULT $user")
                    // The old unique index on package and class is dropped before its replacement
                    // adds user. This lets the same component be stored once per user; the old
                    // index would reject a second user's row for it.
                    db.execSQL("DROP INDEX index_AppEntity_package_name_class_name")
                    db.execSQL("CREATE UNIQUE INDEX index_AppEntity_package_name_class_name_user ON `AppEntity` (package_name, class_name, user)")
                },
                MigrationStep(43, 44) { db ->
                    db.execSQL("CREATE TABLE IF NOT EXISTS Feed ( 'id' INTEGER NOT NULL, 'type' INTEGER NOT NULL, 'item_id' INTEGER NOT NULL, 'item_type' INTEGER NOT NULL,'item_index' INTEGER NOT NULL, PRIMARY KEY('id','type','item_index'))")
                    // All new tables are created before any copy, and the old tables are dropped
                    // only after the INSERT … SELECT statements have read them. Of the new tables,
                    // only Feed, App and Oc are filled from old rows here.
                    db.execSQL("CREATE TABLE IF NOT EXISTS App ( 'id' INTEGER NOT NULL, 'package_name' TEXT NOT NULL, 'class_name' TEXT NOT NULL, 'user' INTEGER NOT NULL, 'flags' INTEGER NOT NULL, 'icon' BLOB NOT NULL, 'icon_color' INTEGER NOT NULL, 'version_code' 'INTEGER' NOT NULL, 'install_date' INTEGER NOT NULL, 'added_to_db_date' INTEGER NOT NULL, 'last_updated_date' INTEGER NOT NULL, 'label' TEXT NOT NULL, 'normalized_label' TEXT NOT NULL, 'categories' INTEGER NOT NULL, 'store_cat' INTEGER NOT NULL, 'usage' INTEGER NOT NULL, 'rank' INTEGER NOT NULL, PRIMARY KEY(id))")
                    db.execSQL("CREATE TABLE IF NOT EXISTS Widget ( 'id' INTEGER NOT NULL, 'package_name' TEXT NOT NULL, 'class_name' TEXT NOT NULL, 'user' INTEGER NOT NULL, 'time_stamp' INTEGER NOT NULL, 'widget_id' INTEGER NOT NULL, 'width' INTEGER NOT NULL, 'height' INTEGER NOT NULL, 'alignment' INTEGER NOT NULL, 'label' TEXT NOT NULL, 'normalized_label' TEXT NOT NULL, 'flags' INTEGER NOT NULL, PRIMARY KEY(`id`))")
                    db.execSQL("CREATE TABLE IF NOT EXISTS Shortcut( 'id' INTEGER NOT NULL, 'package_name' TEXT NOT NULL, 'class_name' TEXT, 'user' INTEGER NOT NULL, 'shortcut_id' TEXT NOT NULL, 'launch_intents' TEXT NOT NULL, 'categories' TEXT NOT NULL, 'label' TEXT NOT NULL, 'normalized_label' TEXT NOT NULL, 'flags' INTEGER NOT NULL, 'icon' BLOB, 'icon_color' INTEGER NOT NULL, 'custom_icon' BLOB, 'custom_icon_color' INTEGER NOT NULL, 'time_stamp' INTEGER NOT NULL, 'type' INTEGER NOT NULL, 'fallback_app_id' INTEGER NOT NULL, 'app_id' INTEGER NOT NULL, 'usage' INTEGER NOT NULL, 'icon_res' TEXT, 'long_label' TEXT, 'rank' INTEGER NOT NULL, 'disabled_message' TEXT, 'disabled_reason' INTEGER NOT NULL, PRIMARY KEY(`id`))")
                    db.execSQL("CREATE TABLE IF NOT EXISTS Oc ( 'date' INTEGER NOT NULL, 'item_id' INTEGER NOT NULL, 'item_type' INTEGER NOT NULL, 'flags' INTEGER NOT NULL, PRIMARY KEY('date'))")
                    // FeedEntity.feed_type becomes Feed.id, FeedEntity.id becomes item_id and
                    // feed_index becomes item_index. type is 0 for every copied row.
                    db.execSQL("INSERT INTO Feed (id, type, item_index, item_id, item_type) SELECT feed_type, 0, feed_index, id, type FROM FeedEntity")
                    // Columns are renamed on copy: icon_color_vibrant to icon_color, usage_rank to
                    // usage, app_type to categories, modified_icon to icon and corrected_label to
                    // normalized_label. store_cat starts at 0.
                    db.execSQL("INSERT INTO App (id, package_name, class_name, user, flags, icon_color, version_code, install_date, added_to_db_date, last_updated_date, usage ,rank, store_cat, categories,icon,label,normalized_label) SELECT id, package_name, class_name, user, flags, icon_color_vibrant, version_code, install_date, added_to_db_date, last_updated_date, usage_rank, rank, 0, app_type, modified_icon, label, corrected_label FROM AppEntity")
                    // Each OcEntity row becomes one Oc row keyed by its date, with item_type 0 and
                    // flags 1.
                    db.execSQL("INSERT INTO Oc (date, item_id, item_type, flags) SELECT date, id, 0, 1 FROM OcEntity")
                    // This runs after the copy, so it rewrites migrated rows: a Feed row with id
                    // 24 ends with id 7.
                    db.execSQL("UPDATE Feed SET id = 7 WHERE id = 24")
                    db.execSQL("DROP TABLE AppEntity")
                    db.execSQL("DROP TABLE FeedEntity")
                    db.execSQL("DROP TABLE WidgetEntity")
                    db.execSQL("DROP TABLE NSCEntity")
                    db.execSQL("DROP TABLE ShortcutEntity")
                    db.execSQL("DROP TABLE OcEntity")
                    // Created last, once App is filled, so the package/class/user uniqueness of
                    // the dropped AppEntity index holds again.
                    db.execSQL("CREATE UNIQUE INDEX app_entity_pcu_index ON App (package_name, class_name, user)")
                },
                MigrationStep(44, 45) { db ->
                    db.execSQL("CREATE TABLE IF NOT EXISTS Post ('id' INTEGER NOT NULL, 'title' TEXT NOT NULL, 'type' TEXT NOT NULL, 'timestamp' INTEGER NOT NULL, 'img_url' TEXT, 'content' TEXT, 'flags' INTEGER NOT NULL, PRIMARY KEY('id'))")
                    // Deleting or re-keying a Post cascades to its VoteOption rows, and the index
                    // on post serves that lookup.
                    db.execSQL("CREATE TABLE IF NOT EXISTS VoteOption ('id' INTEGER NOT NULL, 'post' INTEGER NOT NULL, 'data' TEXT NOT NULL, PRIMARY KEY('id'), FOREIGN KEY('post') REFERENCES 'Post'('id') ON UPDATE CASCADE ON DELETE CASCADE)")
                    db.execSQL("CREATE  INDEX index_VoteOption_post ON VoteOption ('post')")
                    db.execSQL("CREATE TABLE IF NOT EXISTS Purchase ('purchase_token' TEXT NOT NULL,'sku' TEXT NOT NULL, 'purchase_time' INTEGER NOT NULL, 'order_id' TEXT NOT NULL, 'jwt' TEXT, 'flags' INTEGER NOT NULL, PRIMARY KEY('purchase_token'))")
                    // The Shortcut table is rebuilt rather than altered: a new table with the
                    // target columns is filled, the old one is dropped, and the new one takes its
                    // name.
                    db.execSQL("CREATE TABLE IF NOT EXISTS ShortcutNew (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `package_name` TEXT NOT NULL, `class_name` TEXT, `user` INTEGER NOT NULL, `shortcut_id` TEXT NOT NULL, `launch_intents` TEXT NOT NULL, `categories` TEXT NOT NULL, `label` TEXT NOT NULL, `original_label` TEXT, `normalized_label` TEXT NOT NULL, `flags` INTEGER NOT NULL, `icon` BLOB, `icon_color` INTEGER NOT NULL, `original_icon` BLOB, `original_icon_color` INTEGER NOT NULL, `time_stamp` INTEGER NOT NULL, `type` INTEGER NOT NULL, `fallback_app_id` INTEGER NOT NULL, `app_id` INTEGER NOT NULL, `usage` INTEGER NOT NULL, `icon_res` TEXT, `long_label` TEXT, `rank` INTEGER NOT NULL)")
                    // original_label and original_icon start as NULL and original_icon_color as 0.
                    // The old custom_icon, custom_icon_color, disabled_message and disabled_reason
                    // columns are not carried over.
                    db.execSQL("INSERT INTO ShortcutNew (id, package_name, class_name, user, shortcut_id, launch_intents, categories, label, original_label, normalized_label, flags, icon, icon_color, original_icon, original_icon_color, time_stamp, type, fallback_app_id, app_id, usage, icon_res, long_label, rank) SELECT id, package_name, class_name, user, shortcut_id, launch_intents, categories, label, NULL,           normalized_label, flags, icon, icon_color, NULL,          0,                   time_stamp, type, fallback_app_id, app_id, usage, icon_res, long_label, rank FROM Shortcut")
                    db.execSQL("DROP TABLE Shortcut")
                    // The rename happens only after the old table is dropped, because the name
                    // Shortcut must be free.
                    db.execSQL("ALTER TABLE ShortcutNew RENAME TO Shortcut")
                },
                MigrationStep(45, 46) { db ->
                    db.execSQL("UPDATE Widget SET alignment = 0 WHERE alignment = 1")
                    // Order matters. A row with alignment 2 ends at 1, and one with 1 ends at 0.
                    // With the statements swapped, a 2 would become 1 and then 0.
                    db.execSQL("UPDATE Widget SET alignment = 1 WHERE alignment = 2")
                }
            )
            .build()
    }

    // Schema migration that delegates its work to the given callback
    class MigrationStep(
        startVersion: Int, endVersion: Int,
        private val callback: (SupportSQLiteDatabase) -> Unit
    ) : Migration(startVersion, endVersion) {
        /**
         * Runs this step's SQL against the database Room passes in. Any exception thrown by the
         * callback propagates out of the migration.
         */
        override fun migrate(db: SupportSQLiteDatabase) {
            callback(db)
        }
    }
}

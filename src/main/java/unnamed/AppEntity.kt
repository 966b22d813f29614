package unnamed

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * A row of the App table: one launcher activity of one user, with its label, icon and usage.
 * Flags: 2 on external storage, 8 a system app, 0x20 a custom label, 0x40 a custom icon, 0x80
 * restricted, 0x100 hidden, 0x200 disabled, 0x400 suspended (its profile is paused).
 */
@Entity(
    tableName = "App",
    indices = [Index(value = ["package_name", "class_name", "user"], name = "app_entity_pcu_index", unique = true)]
)
class AppEntity(
    @PrimaryKey(autoGenerate = true) var id: Int,
    @ColumnInfo(name = "package_name") val packageName: String,
    @ColumnInfo(name = "class_name") val className: String,
    val user: Long,
    var flags: Int = 0,
    @ColumnInfo(name = "icon_color") var iconColor: Int = 0,
    @ColumnInfo(name = "version_code") var versionCode: Long,
    @ColumnInfo(name = "install_date") var installDate: Long,
    @ColumnInfo(name = "added_to_db_date") var addedToDbDate: Long,
    @ColumnInfo(name = "last_updated_date") var lastUpdatedDate: Long,
    var usage: Int = 0,
    var rank: Int,
    @ColumnInfo(name = "store_cat") var storeCat: Int = 0,
    var categories: Long
) {
    /** A new row as the app factory builds it, before label, icon and flags are set. */
    constructor(
        entry: Int,
        packageName: String,
        className: String,
        userSerial: Long,
        versionCode: Long,
        installTime: Long,
        lastUpdate: Long,
        newSince: Long,
        rank: Int,
        category: Int
    ) : this(
        id = entry,
        packageName = packageName,
        className = className,
        user = userSerial,
        versionCode = versionCode,
        installDate = installTime,
        addedToDbDate = newSince,
        lastUpdatedDate = lastUpdate,
        rank = rank,
        categories = category.toLong()
    )

    @JvmField
    var icon: ByteArray = ByteArray(0)

    @JvmField
    var label: String = ""

    @JvmField
    @ColumnInfo(name = "normalized_label")
    var normalizedLabel: String = ""

    // The names the factories and tasks use for the columns
    val userSerial: Long
        get() = user

    var sortKey: String
        get() = normalizedLabel
        set(value) {
            normalizedLabel = value
        }

    var iconSize: Int
        get() = iconColor
        set(value) {
            iconColor = value
        }

    var installTime: Long
        get() = installDate
        set(value) {
            installDate = value
        }

    var lastUpdate: Long
        get() = lastUpdatedDate
        set(value) {
            lastUpdatedDate = value
        }

    var newSince: Long
        get() = addedToDbDate
        set(value) {
            addedToDbDate = value
        }
}

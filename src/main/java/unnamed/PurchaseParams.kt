/*
 * Maps a Purchase row onto BuildInfo: branch, version name and build time return sku, order id and
 * purchase time, and bits of flags are read as booleans.
 */
package unnamed

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A row of the Purchase table: sku (name), purchase_token (commitHash), purchase_time (lastModified),
 * order_id (label), jwt (uri) and flags.
 */
@Entity(tableName = "Purchase")
class PurchaseParams(
    private val name: String,
    @PrimaryKey @ColumnInfo(name = "purchase_token") override val commitHash: String,
    private val lastModified: Long,
    private val label: String,
    val uri: String,
    val flags: Int
) : BuildInfo {
    /**
     * Tests bit 16; the checks below also test bits 1, 2 and 8.
     */
    val isDirectory: Boolean
        get() = flags and 16 == 16

    override fun getVersionName(): String = label

    val isHidden: Boolean
        get() = flags and 8 == 8
    /**
     * Example: flags 3 makes the text end with "--F3".
     */
    override val buildType: String
        get() = BuildInfo.Formatter.describe(this) + "--F" + flags

    /**
     * Example: flags 3 gives true, but 19 gives false because bit 16 is set.
     */
    val isWritableFile: Boolean
        get() = isExecutable && isWritable() && !isDirectory
    val isExecutable: Boolean
        get() = flags and 1 == 1

    override fun getBranch(): String = name

    override fun isWritable(): Boolean = flags and 2 == 2
    override val buildTime: Long
        get() = lastModified

}

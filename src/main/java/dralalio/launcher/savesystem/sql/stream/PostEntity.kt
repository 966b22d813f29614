package dralalio.launcher.savesystem.sql.stream

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A stream post as cached in the `Post` table. Bit 1 of [flags] marks a post for Pro users only.
 */
@Entity(tableName = "Post")
data class PostEntity(
    @PrimaryKey
    val id: Int,
    val title: String,
    val type: String,
    val timestamp: Long,
    @ColumnInfo(name = "img_url")
    val imgUrl: String?,
    val content: String?,
    val flags: Int,
)

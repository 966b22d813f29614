package dralalio.launcher.savesystem.sql.stream

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A row of the Post table: a stream post kept for showing it again without the server. Flag 1 marks
 * an anonymous post.
 */
@Entity(tableName = "Post")
class PostEntity(
    @PrimaryKey val id: Int,
    val title: String,
    val type: String,
    val timestamp: Long,
    @ColumnInfo(name = "img_url") val imgUrl: String?,
    val content: String?,
    val flags: Int
)

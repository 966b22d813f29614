package dralalio.launcher.savesystem.sql.stream

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * One option of a vote post, as cached in the `VoteOption` table; [data] is the option's JSON.
 */
@Entity(
    tableName = "VoteOption",
    foreignKeys = [ForeignKey(
        entity = PostEntity::class,
        parentColumns = ["id"],
        childColumns = ["post"],
        onUpdate = ForeignKey.CASCADE,
        onDelete = ForeignKey.CASCADE,
    )],
    indices = [Index("post")],
)
data class VoteOptionEntity(
    @PrimaryKey
    val id: Int,
    val post: Int,
    val data: String,
)

package dralalio.launcher.savesystem.sql.stream

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * A row of the VoteOption table: one option of a vote post, its data as the server sent it.
 */
@Entity(
    tableName = "VoteOption",
    foreignKeys = [ForeignKey(
        entity = PostEntity::class,
        parentColumns = ["id"],
        childColumns = ["post"],
        onUpdate = ForeignKey.CASCADE,
        onDelete = ForeignKey.CASCADE
    )],
    indices = [Index("post")]
)
class VoteOptionEntity(
    @PrimaryKey val id: Int,
    val post: Int,
    val data: String
)

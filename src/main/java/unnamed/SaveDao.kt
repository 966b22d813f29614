package unnamed

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

/**
 * The stream's cache: posts in the Post table, the options of vote posts in the VoteOption table.
 */
@Dao
abstract class SaveDao {
    @Query("SELECT * FROM Post WHERE id IN (:ids)")
    abstract fun getPosts(ids: List<Int>): List<SerializedPost>

    /** The vote options of post [postId]; the counts themselves come from the server. */
    @Query("SELECT * FROM VoteOption WHERE post = :postId")
    abstract fun getVoteCounts(postId: Int): List<SerializedVoteOption>

    /** Keeps the posts listed in [ids]; the others (and their vote options) are removed. */
    @Query("DELETE FROM Post WHERE id NOT IN (:ids)")
    abstract fun savePostIds(ids: List<Int>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertPost(post: SerializedPost)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertVoteOptions(voteOptions: List<SerializedVoteOption>)

    /** Stores [post] with its [voteOptions], replacing an older copy. */
    @Transaction
    open fun savePost(post: SerializedPost, voteOptions: List<SerializedVoteOption>) {
        insertPost(post)
        insertVoteOptions(voteOptions)
    }
}

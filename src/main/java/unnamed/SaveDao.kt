package unnamed

import androidx.room.Dao
import androidx.room.Query

/**
 * The Post and VoteOption tables: the stream's posts kept between starts.
 */
@Dao
interface SaveDao {
    @Query("SELECT * FROM Post WHERE id IN (:ids)")
    fun getPosts(ids: List<Int>): List<SerializedPost>

    /** The options of a vote post. */
    @Query("SELECT * FROM VoteOption WHERE post = (:postId) ORDER BY id ASC")
    fun getVoteCounts(postId: Int): List<SerializedVoteOption>

    /** Keeps the posts of [ids] and drops the others, with their options. */
    @Query("DELETE FROM Post WHERE id NOT IN (:ids)")
    fun savePostIds(ids: List<Int>)
}

package dralalio.launcher.stream

import dralalio.launcher.backend.model.common.Post
import kotlinx.coroutines.CoroutineScope
import unnamed.SerializedPost
import unnamed.SerializedVoteOption

/**
 * Caches [post], just received from the server, with its vote options in the database, so the next
 * refresh finds it there.
 */
internal class HandleMessageCoroutine(
    private val streamModel: StreamModel,
    private val post: Post,
) : suspend CoroutineScope.() -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val json = streamModel.launcherDeps.json
        val serialized = SerializedPost(
            id = post.id,
            title = post.title,
            type = post.type,
            timestamp = post.timestamp,
            imgUrl = post.imgUrl,
            content = post.content,
            flags = if (post.proOnly) 1 else 0,
        )
        val voteOptions = post.voteOptions.orEmpty().map {
            SerializedVoteOption(id = it.id, post = post.id, data = json.encodeToString(it.data))
        }
        streamModel.launcherDeps.database.getSaveDao().savePost(serialized, voteOptions)
    }
}

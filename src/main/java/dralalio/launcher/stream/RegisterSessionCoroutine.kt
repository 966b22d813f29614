package dralalio.launcher.stream

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.SaveDao

/**
 * Lists [clientPost], found in the database by [continuation], in its stream: the model keeps it by id
 * for the vote counts that arrive later, and the adapter shows it. Both belong to the main thread.
 */
internal class RegisterSessionCoroutine(
    private val clientPost: ClientPost,
    private val continuation: RefreshPostsContinuation,
    retrievedIds: Set<Int>,
    postDao: SaveDao,
) : suspend CoroutineScope.() -> Unit {

    override suspend fun invoke(scope: CoroutineScope) = withContext(Dispatchers.Main) {
        val streamModel = continuation.streamModel
        streamModel.posts.put(clientPost.post.id, clientPost)
        streamModel.postList.posts.add(clientPost)
        Unit
    }
}

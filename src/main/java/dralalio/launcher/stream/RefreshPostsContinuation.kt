package dralalio.launcher.stream

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class RefreshPostsContinuation(
    internal val streamModel: StreamModel
) : suspend CoroutineScope.() -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (streamModel.postIds.isEmpty()) {
            // The post IDs are stored in shared-prefs, so we can quickly retrieve
            // them if the ram cache has wiped itself
            val serialized = streamModel.launcherDeps.prefs.getString("dralalio.launcher.key.STREAM_POST_IDS", null)
            if (serialized != null) {
                val deserializedIds: List<Int> = serialized.split(",").map { it.toInt() }
                streamModel.postIds.addAll(deserializedIds)
            }
            if (streamModel.postIds.isEmpty()) {
                return
            }
        }

        // Start by retrieving everything from the ram cache
        val retrievedIds = HashSet<Int>()
        val postDao = streamModel.launcherDeps.database.getSaveDao()
        val posts = postDao.getPosts(streamModel.postIds)
        for (post in posts) {
            retrievedIds.add(post.id)
            val clientPost = ClientPost(
                post,
                postDao.getVoteCounts(post.id),
                streamModel.launcherDeps.userSession()
            )
            withContext(Dispatchers.IO, RegisterSessionCoroutine(clientPost, this, retrievedIds, postDao))
        }
        debugLog { "Posts found in cache: [${retrievedIds.joinToString()}]" }

        // Request server data for the ones that are missing
        for (id in streamModel.postIds.toList()) {
            if (!retrievedIds.contains(id)) {
                streamModel.requestPost(id)
            }
        }

        // Save the order for post ids in sqlite.
        postDao.savePostIds(streamModel.postIds)
    }

}

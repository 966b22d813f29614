/*
 * Keeps a list of posts in sync with a server over one OkHttp WebSocket and hands them to a list
 * adapter. Building the model starts a connection and adds an install post. Opening the socket
 * triggers refreshPostIds, which sends the last sync time, or calls refreshPosts itself if the
 * send fails. Replies reach onMessage and then handleMessage, which stores the id list and sync
 * time in prefs, adds received posts to both the posts map and the adapter, and fills in vote
 * counts. The cleared flag, set in onCleared, makes later sockets close on open and stops
 * reconnects from being scheduled.
 */
package dralalio.launcher.stream

import android.app.Application
import android.os.Handler
import android.util.SparseArray
import androidx.core.content.edit
import androidx.core.util.set
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import dralalio.launcher.backend.model.common.GetAllPostIdsRequest
import dralalio.launcher.backend.model.common.GetAllPostIdsResponse
import dralalio.launcher.backend.model.common.GetPostByIdRequest
import dralalio.launcher.backend.model.common.GetPostByIdResponse
import dralalio.launcher.backend.model.common.GetVotesForPostRequest
import dralalio.launcher.backend.model.common.GetVotesForPostResponse
import dralalio.launcher.backend.model.common.Post
import dralalio.launcher.backend.model.common.VoteRequest
import dralalio.launcher.backend.model.common.VoteResponse
import dralalio.launcher.backend.model.common.WebSocketRequest
import dralalio.launcher.backend.model.common.WebSocketResponse
import dralalio.launcher.backend.model.common.parseAsync
import dralalio.launcher.backend.model.common.stringifyAsync
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.core.AppComponent
import dralalio.launcher.util.RemoteConfigUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.Response

class StreamModel(application: Application) : AndroidViewModel(application) {
    /**
     * Every coroutine here is started with its launch; prefs, json, httpClient, remoteConfig and
     * installTime also come from it.
     */
    val launcherDeps: AppComponent = LauncherApplication.get(application)

    /**
     * Set only in onOpen and reset to null on close, failure or onCleared; while it is null,
     * sendRequest returns false and connect may open a new socket.
     */
    internal var webSocket: WebSocket? = null
    /**
     * Built with no Looper, so it runs its callbacks on the thread that builds the model.
     */
    internal val handler = Handler()
    /**
     * Volatile because OkHttp's listener threads read it while onCleared writes it.
     */
    @Volatile private var cleared = false

    /**
     * Replaced as a whole by each successful id list reply.
     */
    internal val postIds = ArrayList<Int>()
    /**
     * Keyed by post id so a vote count reply can find its ClientPost.
     */
    internal val posts = SparseArray<ClientPost>()

    val postList = PostStreamAdapter(this)
    val isRefreshing = MutableLiveData<Boolean>()

    private val webSocketListener = object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            // A socket that opens after the model is cleared is closed with the normal closure
            // code 1000 and never stored.
            if (cleared) {
                webSocket.close(1000, null)
                return
            }
            this@StreamModel.webSocket = webSocket

            // Posted to the handler so refreshPostIds, which sets isRefreshing.value, runs on the
            // handler's thread rather than OkHttp's.
            handler.post(ActionRunnable { refreshPostIds() })
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            // Runs on OkHttp's reader thread, so parsing and handling move into a coroutine.
            launcherDeps.launch {
                handleMessage(text)
            }
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            val message = "WS: Socket closed, reason $reason"
            this@StreamModel.webSocket = null
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            // Clearing the field matters because connect only opens a socket while webSocket is
            // null.
            this@StreamModel.webSocket = null

            // Reconnect after a short delay
            if (!cleared) handler.postDelayed(ConnectApiReference(this@StreamModel), 1000)
        }
    }

    init {
        connect()

        launcherDeps.launch {
            // installTime is read on the IO dispatcher, and the post is appended straight to the
            // adapter's list.
            val lastSync = withContext(Dispatchers.IO) { launcherDeps.installTime }

            val post = ClientPost.create("Installed Niagara Launcher!", lastSync)
            postList.posts.add(post)
        }
    }

    override fun onCleared() {
        super.onCleared()
        // cleared is set first so a socket opening at this moment closes itself in onOpen; the
        // null token then drops every pending refresh and reconnect.
        cleared = true
        handler.removeCallbacksAndMessages(null)
        webSocket?.close(1000, null)
        webSocket = null
    }

    fun connect() {
        // A blacklisted version never connects, so no requests can be sent.
        if (RemoteConfigUtils.isVersionBlacklisted(launcherDeps.remoteConfig)) {
            return
        }

        if (webSocket == null) {
            launcherDeps.httpClient.newWebSocket(Request.Builder().url(streamUrl("https://backend.example/api")).build(), webSocketListener)
        }
    }

    /**
     * The stream server's address: the one stored under dralalio.launcher.key.STREAM_BASE_URL, else the
     * system property dralalio.launcher.stream.url, else [default].
     */
    internal fun streamUrl(default: String): String =
            launcherDeps.prefs.getString("dralalio.launcher.key.STREAM_BASE_URL", null)
                    ?: System.getProperty("dralalio.launcher.stream.url")
                    ?: default

    internal suspend fun sendRequest(request: WebSocketRequest): Boolean {
        // Returns false when there is no socket or when send does not enqueue the serialized text.
        return webSocket?.send(launcherDeps.json.stringifyAsync(WebSocketRequest.serializer(), request)) ?: false
    }

    fun refreshPostIds() {
        isRefreshing.value = true
        launcherDeps.launch {
            // 0 on the first run, so the request then carries no earlier sync time.
            val lastSync = launcherDeps.prefs.getLong("dralalio.launcher.key.STREAM_LAST_SYNC_TIME", 0)

            // On success the reply arrives through handleMessage, which then calls refreshPosts;
            // on failure refreshPosts runs here instead.
            if (!sendRequest(GetAllPostIdsRequest(lastSync))) {
                refreshPosts()
            }
        }
    }

    internal suspend fun refreshPosts() {
        withContext(Dispatchers.IO, RefreshPostsContinuation(this))
        // Clears the flag that refreshPostIds set, once the IO work has finished.
        isRefreshing.value = false
    }

    internal suspend fun requestPost(id: Int) {
        val message = "WS: Requesting post with id $id"

        sendRequest(GetPostByIdRequest(id))
    }

    fun requestVotesForPost(postId: Int) {
        launcherDeps.launch {
            sendRequest(GetVotesForPostRequest(postId))
        }
    }

    /** Sends the vote for option [optionId] of the poll [postId], then asks for the counts with it. */
    fun sendVote(postId: Int, optionId: Int) {
        launcherDeps.launch {
            // Both requests run in order in one coroutine, so the count request follows the vote
            // on the same socket.
            sendRequest(VoteRequest(postId, optionId))
            sendRequest(GetVotesForPostRequest(postId))
        }
    }

    suspend fun handleMessage(text: String) {
        // The serializer picks the subclass, and the when below branches on it.
        val response = launcherDeps.json.parseAsync(WebSocketResponse.serializer(), text)

        when (response) {
            is GetAllPostIdsResponse -> {
                val message = "WS[get_post_ids]: Got response, status ${response.status}"

                when (response.status) {
                    200 -> {
                        // For example, data [3, 7, 9] replaces the list and is stored as "3,7,9";
                        // an empty list keeps the previously stored string.
                        postIds.clear()
                        postIds.addAll(response.data!!)

                        launcherDeps.prefs.edit {
                            if (postIds.isNotEmpty()) {
                                putString("dralalio.launcher.key.STREAM_POST_IDS", postIds.joinToString(","))
                            }

                            // Written even for an empty list, so the next refreshPostIds sends
                            // this time.
                            putLong("dralalio.launcher.key.STREAM_LAST_SYNC_TIME", System.currentTimeMillis())
                        }
                    }
                    400 -> throw RuntimeException("Implementation error - this should never happen")
                }

                // Reached after every id list reply, whatever its status.
                refreshPosts()
            }
            is GetPostByIdResponse -> {
                when (response.status) {
                    200 -> {
                        val post: Post = response.data!!

                        val clientPost = ClientPost(post)
                        // A second reply for the same id replaces the map entry but adds another
                        // item to the adapter's list.
                        posts[post.id] = clientPost
                        postList.posts.add(clientPost)

                        withContext(Dispatchers.IO, HandleMessageCoroutine(this, post))
                    }
                    400 -> throw RuntimeException("Implementation error - this should never happen")
                }
            }
            is GetVotesForPostResponse -> {
                when (response.status) {
                    200 -> {
                        val post = posts[response.postId]
                        // Counts for a post that was never received are dropped; otherwise the row
                        // found by indexOf is redrawn.
                        if (post != null) {
                            post.voteCounts = response.data
                            postList.notifyItemChanged(postList.posts.indexOf(post))
                        }
                    }
                    400 -> throw RuntimeException("Implementation error - this should never happen")
                }
            }
            is VoteResponse -> {
                // A vote's reply carries only its status: the counts with the vote come with the get_votes sent after it
            }
        }
    }
}

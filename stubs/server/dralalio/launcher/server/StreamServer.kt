/*
 * Stands in for the stream server behind https://backend.example/api (not reachable from here): a
 * WebSocket server, hosted by okhttp's MockWebServer, that holds posts and their vote counts and answers
 * the app's requests (get_post_ids, get_post, get_votes, vote) from them.
 * The app connects to it when the system property dralalio.launcher.stream.url (or the preference
 * dralalio.launcher.key.STREAM_BASE_URL) holds [StreamServer.url].
 */
package dralalio.launcher.server

import java.io.Closeable
import java.io.File
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

class StreamServer : Closeable {

    /** One option of a vote post; [data] is what the app shows for it. */
    class Option(val id: Int, val data: JsonElement)

    /** A post as the server keeps it; [type] is "article", "vote" or "giveaway". */
    class Post(
        val id: Int,
        val title: String,
        val type: String,
        val timestamp: Long,
        val proOnly: Boolean = false,
        val imgUrl: String? = null,
        val content: String? = null,
        val options: List<Option> = emptyList(),
    )

    private val posts = LinkedHashMap<Int, Post>()
    /** Vote counts: post id → option id → count. */
    private val votes = HashMap<Int, LinkedHashMap<Int, Int>>()
    private val server = MockWebServer()

    /** The requests received, in order, as the app sent them. */
    val received: MutableList<String> = java.util.Collections.synchronizedList(ArrayList())

    /** The address the app connects to. */
    val url: String get() = server.url(PATH).toString()

    @Synchronized
    fun addPost(post: Post) {
        posts[post.id] = post
        votes[post.id] = LinkedHashMap<Int, Int>().apply { post.options.forEach { put(it.id, 0) } }
    }

    @Synchronized
    fun removePost(id: Int) {
        posts.remove(id)
        votes.remove(id)
    }

    /** Counts one vote for option [optionId] of post [postId]; false when the post has no such option. */
    @Synchronized
    fun vote(postId: Int, optionId: Int): Boolean {
        val counts = votes[postId] ?: return false
        val count = counts[optionId] ?: return false
        counts[optionId] = count + 1
        return true
    }

    @Synchronized
    fun votesOf(postId: Int): Map<Int, Int>? = votes[postId]?.toMap()

    fun start(port: Int = 0): StreamServer {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                if (request.requestUrl?.encodedPath == PATH && request.getHeader("Upgrade").equals("websocket", true)) {
                    MockResponse().withWebSocketUpgrade(socketListener)
                } else {
                    MockResponse().setResponseCode(404)
                }
        }
        server.start(port)
        return this
    }

    override fun close() = server.shutdown()

    private val socketListener = object : WebSocketListener() {
        override fun onMessage(webSocket: WebSocket, text: String) {
            received.add(text)
            webSocket.send(answer(text).toString())
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(code, null)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {}
    }

    /** The reply to one request: an object of the request's type with a status and what it asked for. */
    @Synchronized
    internal fun answer(text: String): JsonObject {
        val request = try {
            Json.parseToJsonElement(text).jsonObject
        } catch (e: IllegalArgumentException) {
            return reply("error", 400)
        }
        val type = request["type"]?.jsonPrimitive?.contentOrNull ?: return reply("error", 400)
        return when (type) {
            "get_post_ids" -> {
                if (request.long("lastSync") == null) return reply(type, 400) { put("data", JsonNull) }
                // Every current post, newest first: the app replaces its list with this one
                val ids = posts.values.sortedByDescending { it.timestamp }.map { it.id }
                reply(type, 200) { put("data", buildJsonArray { ids.forEach { add(JsonPrimitive(it)) } }) }
            }
            "get_post" -> {
                val id = request.int("id") ?: return reply(type, 400) { put("data", JsonNull) }
                val post = posts[id] ?: return reply(type, 404) { put("data", JsonNull) }
                reply(type, 200) { put("data", post.toJson()) }
            }
            "get_votes" -> {
                val postId = request.int("postId") ?: return reply(type, 400) { put("postId", 0); put("data", JsonNull) }
                val counts = votes[postId] ?: return reply(type, 404) { put("postId", postId); put("data", JsonNull) }
                reply(type, 200) {
                    put("postId", postId)
                    put("data", buildJsonObject { counts.forEach { (option, count) -> put(option.toString(), count) } })
                }
            }
            "vote" -> {
                val postId = request.int("postId")
                val optionId = request.int("optionId")
                if (postId == null || optionId == null) return reply(type, 400)
                reply(type, if (vote(postId, optionId)) 200 else 404)
            }
            else -> reply(type, 400)
        }
    }

    private fun reply(type: String, status: Int, fill: kotlinx.serialization.json.JsonObjectBuilder.() -> Unit = {}) =
        buildJsonObject {
            put("type", type)
            put("status", status)
            fill()
        }

    private fun Post.toJson() = buildJsonObject {
        put("id", id)
        put("title", title)
        put("type", type)
        put("proOnly", proOnly)
        put("timestamp", timestamp)
        put("imgUrl", imgUrl)
        put("content", content)
        put("voteOptions", if (options.isEmpty()) JsonNull else JsonArray(options.map { option ->
            buildJsonObject {
                put("id", option.id)
                put("data", option.data)
            }
        }))
    }

    companion object {
        const val PATH = "/api"

        /** Reads posts from a JSON array of objects shaped like the app's Post (voteOptions: id, data). */
        fun readPosts(json: String): List<Post> = Json.parseToJsonElement(json).jsonArray.map { element ->
            val post = element.jsonObject
            Post(
                id = post.int("id")!!,
                title = post["title"]!!.jsonPrimitive.content,
                type = post["type"]!!.jsonPrimitive.content,
                timestamp = post.long("timestamp")!!,
                proOnly = (post["proOnly"] as? JsonPrimitive)?.booleanOrNull ?: false,
                imgUrl = (post["imgUrl"] as? JsonPrimitive)?.contentOrNull,
                content = (post["content"] as? JsonPrimitive)?.contentOrNull,
                options = (post["voteOptions"] as? JsonArray).orEmpty().map {
                    Option(it.jsonObject.int("id")!!, it.jsonObject["data"] ?: JsonNull)
                },
            )
        }

        private fun JsonObject.int(key: String) = (get(key) as? JsonPrimitive)?.intOrNull
        private fun JsonObject.long(key: String) = (get(key) as? JsonPrimitive)?.longOrNull

        /** Serves the posts of the JSON file named by args[1] (if any) on port args[0] (default 8080). */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = StreamServer()
            args.getOrNull(1)?.let { file -> readPosts(File(file).readText()).forEach(server::addPost) }
            server.start(args.getOrNull(0)?.toInt() ?: 8080)
            println("Stream server at ${server.url} (system property dralalio.launcher.stream.url)")
            Thread.currentThread().join()
        }
    }
}

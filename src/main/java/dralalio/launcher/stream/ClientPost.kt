/*
 * Wraps a backend Post with a display type and local poll state, built from chiplet text, from
 * serialized data, or from a Post whose type string picks the type.
 */
package dralalio.launcher.stream

import android.util.SparseIntArray
import dralalio.launcher.backend.model.common.Post
import dralalio.launcher.backend.model.common.VoteOption
import kotlinx.serialization.json.Json
import unnamed.SerializedPost
import unnamed.SerializedVoteOption

class ClientPost(val type: Int, val post: Post) {
	companion object {
		const val TYPE_CHIPLET = 1
		const val TYPE_ARTICLE = 2
		const val TYPE_VOTE = 3
		const val TYPE_GIVEAWAY = 4

		fun create(text: String, timestamp: Long) = ClientPost(TYPE_CHIPLET, text, timestamp)
	}

	var voteCounts: SparseIntArray? = null

	/** Whether the user voted in this poll: its results show in place of its options. */
	var voted = false

	constructor(type: Int, text: String, timestamp: Long) : this(type, Post(0, text, "local", false, timestamp))

	/**
	 * Bit 0 of flags sets proOnly, so flags 3 gives true and 2 gives false; an empty option list
	 * gives null, not an empty list.
	 */
	constructor(serializable: SerializedPost, voteOptions: List<SerializedVoteOption>, voteIcons: Json)
		: this(Post(id = serializable.id, content = serializable.content, type = serializable.type,
		proOnly = (serializable.flags and 1) == 1,
		timestamp = serializable.timestamp, imgUrl = serializable.imgUrl, title = serializable.title,
		voteOptions = if(voteOptions.isEmpty()) null
			else voteOptions.map { VoteOption(id = it.id, data = voteIcons.decodeFromString(it.data)) }))

	/**
	 * Any type string other than "giveaway" or "vote" becomes TYPE_ARTICLE, never TYPE_CHIPLET.
	 */
	constructor(post: Post) : this(when(post.type) {
		"giveaway" -> TYPE_GIVEAWAY
		"vote" -> TYPE_VOTE
		else -> TYPE_ARTICLE
	}, post)

	override
	/**
	 * Only type and post count, so voteCounts and voted never affect equality or hashing.
	 */
	fun equals(other: Any?) = this === other || (other is ClientPost && type == other.type && post == other.post)

	override
	fun hashCode() = 31 * type + post.hashCode()

	override
	fun toString() = "ClientPost(type=$type, post=$post)"
}

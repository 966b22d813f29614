package dralalio.launcher.backend.model.common

import android.util.SparseIntArray
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The vote count of each option of post [postId], keyed by option id.
 */
@Serializable
@SerialName("get_votes")
data class GetVotesForPostResponse(
    override val status: Int,
    val postId: Int,
    @Serializable(with = SparseIntArraySerializer::class)
    val data: SparseIntArray?,
) : WebSocketResponse()

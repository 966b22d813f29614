/*
 * WebSocketRequest subtype serialized under the name "get_post_ids" when encoded polymorphically,
 * carrying only lastSync.
 */
package dralalio.launcher.backend.model.common

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("get_post_ids")
data class GetAllPostIdsRequest(
    val lastSync: Long
): WebSocketRequest()

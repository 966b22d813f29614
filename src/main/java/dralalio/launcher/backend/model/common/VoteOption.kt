package dralalio.launcher.backend.model.common

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.FF0PfmuSY3Yona8AmaMoN

@Serializable
data class VoteOption(
    val id: Int,
    val data: FF0PfmuSY3Yona8AmaMoN?
)

/*
 * Serializable payload carrying a SKU and app version; both fields are required when decoding.
 */
package dralalio.launcher.backend.model.common

import kotlinx.serialization.Serializable

@Serializable
data class CheckSkuRequest(
    val sku: String,
    val appVersion: String
)

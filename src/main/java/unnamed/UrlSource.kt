/*
 * Wraps an existing buffered source as a response body, and a null url gives a null content type.
 */
package unnamed

import okhttp3.MediaType.Companion.toMediaType
import okio.BufferedSource

class UrlSource(
    private val url: String?,
    private val timestamp: Long,
    private val source: BufferedSource
) : ResponseBody() {
    override fun contentType() = url?.let { it.toMediaType() }
    override fun contentLength() = timestamp
    override fun source() = source
}

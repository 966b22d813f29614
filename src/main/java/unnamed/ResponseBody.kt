package unnamed

import java.io.Closeable
import java.nio.charset.Charset
import okhttp3.MediaType
import okhttp3.internal.closeQuietly
import okhttp3.internal.readBomAsCharset
import okio.Buffer
import okio.BufferedSource

/**
 * A stream to read the body of a response.
 *
 * Requires [close] so that its underlying source can be released.
 */
abstract class ResponseBody : Closeable {
    abstract fun contentType(): MediaType?
    abstract fun contentLength(): Long
    abstract fun source(): BufferedSource

    /**
     * `use` closes the source after reading, even if reading throws. The content type's charset,
     * or UTF-8, is passed to detectCharset.
     */
    fun string(): String = source().use { it.readString(it.readBomAsCharset(resolveCharset())) }

    private fun resolveCharset(): Charset {
        // UTF-8 applies when there is no content type or it names no charset.
        return contentType()?.charset(Charsets.UTF_8) ?: Charsets.UTF_8
    }

    /**
     * Closes the response body.
     */
    override fun close() {
        source().closeQuietly()
    }

    companion object {
        /**
         * Returns a new response body that transmits [bytes].
         */
        fun create(bytes: ByteArray, contentType: MediaType? = null): ResponseBody {
            val source = Buffer()
            source.write(bytes)
            // For example, 5 bytes give a content length of 5.
            return createFromSource(source, contentType, bytes.size.toLong())
        }

        /** Returns a new response body that transmits [contentLength] bytes from [source]. */
        fun createFromSource(
            source: BufferedSource,
            contentType: MediaType?,
            contentLength: Long
        ): ResponseBody {
            return object : ResponseBody() {
                override fun contentType() = contentType

                override fun contentLength() = contentLength

                /**
                 * The same source instance is returned on every call, so string() and close() act
                 * on one stream.
                 */
                override fun source() = source
            }
        }
    }
}

/*
 * Describes a request body that writes its bytes to an okio BufferedSink, with defaults of unknown
 * length (-1), not duplex and not one-shot. The companion encodes a string, or wraps a byte range,
 * into an anonymous subclass whose length and output are fixed to that range.
 */
package unnamed

import java.nio.charset.Charset
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.internal.checkOffsetAndCount
import okio.BufferedSink

abstract class PayloadBody {

    open fun contentLength(): Long = -1

    open val isDuplex: Boolean get() = false

    abstract fun writeTo(sink: BufferedSink)

    open val isOneShot: Boolean get() = false

    abstract fun contentType(): MediaType?

    companion object Factory {

        fun createFromString(string: String, contentType: MediaType?): PayloadBody {
            var charset: Charset = Charsets.UTF_8
            // A null content type stays null, and the string is still encoded as UTF-8. For
            // example, text/plain becomes text/plain; charset=utf-8.
            val mediaType = if (contentType != null) {
                val charsetFromMediaType: Charset? = contentType.charset()
                if (charsetFromMediaType == null) {
                    // No charset in the ContentType. Use UTF-8 for output and add it to the
                    // Content-Type.
                    "$contentType; charset=utf-8".toMediaTypeOrNull()
                } else {
                    // Charset present in the Content-Type. Use it for output too.
                    charset = charsetFromMediaType
                    contentType
                }
            } else {
                contentType
            }
            val bytes: ByteArray = string.toByteArray(charset)
            return create(bytes, mediaType, 0, bytes.size)
        }

        fun create(
            bytes: ByteArray,
            contentType: MediaType? = null,
            offset: Int = 0,
            length: Int = bytes.size,
        ): PayloadBody {
            // Throws if offset or length is negative, or if together they run past the array. The
            // array is not copied, so later edits to it change what writeTo sends.
            checkOffsetAndCount(bytes.size.toLong(), offset.toLong(), length.toLong())
            return object : PayloadBody() {

                override fun contentType(): MediaType? = contentType

                override fun contentLength(): Long = length.toLong()

                override fun writeTo(sink: BufferedSink) {
                    sink.write(bytes, offset, length)
                }
            }
        }
    }


}

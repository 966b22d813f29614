/*
 * Adapts a java.io.InputStream to an okio Source: each read checks the timeout deadline, then
 * reads from the stream straight into the sink's tail segment.
 */
package unnamed

import java.io.IOException
import java.io.InputStream
import okio.Buffer
import okio.Source
import okio.Timeout

/**
 * A source which reads from a java.io.InputStream.
 */
private class InputStreamSource(
    private val input: InputStream,
    override val timeout: Timeout
) : Source {

    override fun read(sink: Buffer, byteCount: Long): Long {
        // A zero-byte request returns before the sign check, the deadline check or any stream
        // access.
        if (byteCount == 0L) return 0L
        require(byteCount >= 0) { "byteCount < 0: $byteCount" }

        try {
            timeout.checkDeadline()
            val tail = sink.writableSegment(1)
            // a segment holds at most 8192 bytes
            val maxToCopy = minOf(byteCount, (8192 - tail.limit).toLong()).toInt()
            // With tail.limit at 8000 and byteCount 1000, at most 192 bytes are read; a short read
            // is returned as is.
            val bytesRead = input.read(tail.data, tail.limit, maxToCopy)
            if (bytesRead == -1) return -1
            // The segment limit and the buffer size must both grow by the bytes read, or the sink
            // would not see them.
            tail.limit += bytesRead
            sink.size += bytesRead.toLong()
            return bytesRead.toLong()
        } catch (e: AssertionError) {
            if (e.isAndroidGetsocknameError) throw IOException(e)
            throw e
        }
    }

    override fun close() = input.close()

    override fun toString() = "source($input)"
}

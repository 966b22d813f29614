package unnamed

import java.io.EOFException
import java.nio.channels.ReadableByteChannel
import java.nio.charset.Charset
import okio.Buffer
import okio.ByteString
import okio.Options
import okio.Source

/** Supports reading data from a source. */
interface ByteSource : Source, ReadableByteChannel {
  /** The buffer holding the data in this source. */
  val buffer: Buffer

  /** Returns true if there are no more bytes in this source. */
  fun exhausted(): Boolean

  /**
   * Returns when the buffer contains at least `byteCount` bytes.
   *
   * @throws EOFException     if the source is exhausted before the requested bytes are available.
   */
  @Throws(EOFException::class)
  fun require(byteCount: Long)

  /** Removes a byte from this source and returns it. */
  fun readByte(): Byte

  /** Removes two bytes from this source and returns them as a short. */
  fun readShort(): Short

  /** Removes four bytes from this source and returns them as an int. */
  fun readInt(): Int

  /** Removes eight bytes from this source and returns them as a long. */
  fun readLong(): Long

  /** Reads and discards `byteCount` bytes from this source.  */
  fun skip(byteCount: Long)

  /** Removes and returns a [ByteString] of `byteCount` from this source.  */
  fun readByteString(byteCount: Long): ByteString

  /**
   * Finds the first string in `options` that is a prefix of this buffer, consumes it from
   * this buffer, and returns its index. If no byte string in `options` is a prefix of this
   * buffer this returns -1 and no bytes are consumed.
   */
  fun select(options: Options): Int

  /** Removes `byteCount` bytes from this and returns them as a byte array.  */
  fun readByteArray(byteCount: Long): ByteArray

  /**
   * Removes exactly `sink.length` bytes from this and copies them into `sink`. Throws an [EOFException] if this source has too few bytes to fill `sink`.
   */
  @Throws(EOFException::class)
  fun readFully(sink: ByteArray)

  /** Removes exactly `byteCount` bytes from this and appends them to `sink`.  */
  @Throws(EOFException::class)
  fun readFully(sink: Buffer, byteCount: Long)

  /** Returns the number of bytes currently in the buffer.  */
  fun bytesBuffered(): Long

  /** Reads UTF-8 encoded bytes until a `\n` or `\r\n` and decodes them into a string. */
  @Throws(EOFException::class)
  fun readUtf8Line(): String

  /** Reads UTF-8 encoded bytes until a `\n` or `\r\n` and decodes them into a string. Throws if the source is exhausted before a line separator can be read.  */
  @Throws(EOFException::class)
  fun readUtf8Line(limit: Long): String

  /** Removes all bytes from this and decodes them as `charset`.  */
  fun readString(charset: Charset): String
}

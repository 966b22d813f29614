package unnamed

/*
 * Copies [byteCount] bytes from this, starting at [startIndex], to [out]
 * starting at [destinationOffset].
 */
internal fun ByteArray.copyBytes(startIndex: Int, out: ByteArray, destinationOffset: Int, byteCount: Int) =
    System.arraycopy(this, startIndex, out, destinationOffset, byteCount)

/**
 * Malformed byte sequences decode to replacement characters instead of throwing.
 */
internal fun ByteArray.toUtf8String(): String = toString(Charsets.UTF_8)

internal fun String.toUtf8Bytes(): ByteArray = toByteArray(Charsets.UTF_8)

package dralalio.launcher.backend.model.common

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json

/** One background thread in turn, so that the stream's messages are read, and its requests written, in their order. */
private val inOrder = Dispatchers.IO.limitedParallelism(1)

suspend fun <T> Json.parseAsync(serializer: DeserializationStrategy<T>, string: String): T {
    return withContext(inOrder) {
        decodeFromString(serializer, string)
    }
}

suspend fun <T> Json.stringifyAsync(serializer: SerializationStrategy<T>, value: T): String {
    return withContext(inOrder) {
        encodeToString(serializer, value)
    }
}

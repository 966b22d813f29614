package dralalio.launcher.backend.model.common

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json

suspend fun <T> Json.parseAsync(serializer: DeserializationStrategy<T>, string: String): T {
    return withContext(Dispatchers.IO) {
        decodeFromString(serializer, string)
    }
}

suspend fun <T> Json.stringifyAsync(serializer: SerializationStrategy<T>, value: T): String {
    return withContext(Dispatchers.IO) {
        encodeToString(serializer, value)
    }
}

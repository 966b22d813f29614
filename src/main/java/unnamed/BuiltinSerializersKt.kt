/*
 * Helpers that build map-entry serializers and make a serializer nullable.
 */
package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.MapEntrySerializer
import kotlinx.serialization.builtins.nullable

fun <K, V> mapEntrySerializer(
    keySerializer: KSerializer<K>,
    valueSerializer: KSerializer<V>
): KSerializer<Map.Entry<K, V>> = MapEntrySerializer(keySerializer, valueSerializer)

/**
 * An already nullable descriptor returns this unchanged, avoiding a double wrap; otherwise the
 * nullable wrapper is used.
 */
@Suppress("UNCHECKED_CAST")
internal fun <T : Any> KSerializer<T>.makeNullable(): KSerializer<T?> =
    if (descriptor.isNullable) this as KSerializer<T?> else nullable

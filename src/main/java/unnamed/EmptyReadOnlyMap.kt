/*
 * A stateless singleton map with no entries: every lookup misses, the size is zero and its key,
 * value and entry views are empty collections.
 */
package unnamed

import java.io.Serializable
import kotlin.jvm.internal.markers.KMappedMarker

internal object EmptyReadOnlyMap : Map<Any?, Nothing>, Serializable, KMappedMarker {
    override fun containsKey(key: Any?): Boolean {
        return false
    }

    override fun containsValue(value: Nothing): Boolean {
        return false
    }

    override fun get(key: Any?): Nothing? {
        return null as Nothing?
    }

    override fun isEmpty(): Boolean {
        return true
    }

    override fun equals(other: Any?): Boolean {
        // Any empty Map counts as equal whatever its class, which matches hashCode returning 0,
        // the hash of a map with no entries.
        return other is Map<*, *> && other.isEmpty()
    }

    override fun hashCode(): Int {
        return 0
    }

    override fun toString(): String {
        return "{}"
    }

    override val size: Int get() = 0
    override val entries: Set<Map.Entry<Any?, Nothing>> get() = emptySet()
    override val keys: Set<Any?> get() = emptySet()
    override val values: Collection<Nothing> get() = emptyList()
}

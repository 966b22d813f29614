/*
 * Pairs a string key with a timestamp and gives the pair value equality, so instances with the
 * same key and timestamp are equal and hash alike.
 */
package dralalio.launcher.util

class TimedKey(
    val key: String,
    val timestamp: Long
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TimedKey) return false

        if (key != other.key) return false
        if (timestamp != other.timestamp) return false

        return true
    }

    override fun hashCode(): Int {
        var result = key.hashCode()
        result = 31 * result + timestamp.hashCode()
        return result
    }

    override fun toString(): String {
        return "HQbpxxy6dsE8fkY(PQbpxxy6dtoudlE='$key', OBTv3jW8ffAjfg=$timestamp)"
    }
}

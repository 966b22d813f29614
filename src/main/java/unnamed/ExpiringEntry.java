/*
 * Records a cache key and value with their options, owner, source and the time they were stored,
 * and tells whether that time comes before a given moment.
 */
package unnamed;

public class ExpiringEntry {
    public final long timestamp;
    public final CacheKey key;
    public final CacheValue value;
    public final CacheOptions options;
    public final CacheOwner owner;
    public final CacheSource source;

    public ExpiringEntry(
            long timestamp,
            CacheKey key,
            CacheValue value,
            CacheOptions options,
            CacheOwner owner,
            CacheSource source,
            CacheLogger logger,
            int width,
            int height) {
        this.timestamp = timestamp;
        this.key = key;
        this.value = value;
        this.options = options;
        this.owner = owner;
        this.source = source;
    }

    /**
     * The comparison is strict: a timestamp of 1000 checked against 1000 gives false, and against
     * 1001 gives true.
     */
    public boolean isOlderThan(long lastUsedAtMs) {
        return timestamp < lastUsedAtMs;
    }
}

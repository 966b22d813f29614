/*
 * Each public method forwards straight to MapsKt or to MapEntries.asSequence and returns that
 * result unchanged, adding no checks.
 */
package unnamed;

import java.util.Map;
import kotlin.collections.MapsKt;
import kotlin.sequences.Sequence;

// Static facade forwarding to the map helper classes.
public final class MapUtilsKt extends MapEntries {
  public static int wrapInt(int x) {
    // Delegates to MapsKt.mapCapacity, which turns an expected entry count into a hash map
    // capacity.
    return MapsKt.mapCapacity(x);
  }

  public static <K, V> Map<K, V> emptyMap() {
    return MapsKt.emptyMap();
  }

  public static <K, V> Map<K, V> toMap(Iterable<? extends kotlin.Pair<? extends K, ? extends V>> pairs) {
    return MapsKt.toMap(pairs);
  }

  public static <K, V> Map<K, V> mapOf(kotlin.Pair<? extends K, ? extends V>... pairs) {
    return MapsKt.mapOf(pairs);
  }

  public static <K, V> Map<K, V> copyMap(Map<? extends K, ? extends V> map) {
    return MapsKt.toMap(map);
  }

  public static <K, V> V getValue(Map<K, ? extends V> map, K key) {
    // For a map without a Kotlin withDefault wrapper, an absent key throws NoSuchElementException
    // instead of returning null as Map.get does.
    return MapsKt.getValue(map, key);
  }

  public static <K, V> Sequence<Map.Entry<K, V>> entrySequence(Map<? extends K, ? extends V> map) {
    return MapEntries.asSequence(map);
  }
}

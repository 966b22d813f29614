package unnamed;

import java.util.Map;

// Static facade forwarding to the map helper classes.
public final class MapUtilsKt extends MapEntries {
  /**
   * Each method forwards to one helper and adds no checks of its own.
   */
  public static int wrapInt(int x) {
    return MapSizing.wrapInt(x);
  }

  public static <K, V> Map<K, V> emptyMap() {
    return MapFactory.emptyMap();
  }

  public static <K, V> Map<K, V> toMap(Iterable<? extends kotlin.Pair<? extends K, ? extends V>> pairs) {
    return MapFactory.toMap(pairs);
  }

  public static <K, V> Map<K, V> mapOf(kotlin.Pair<? extends K, ? extends V>... pairs) {
    return MapFactory.mapOf(pairs);
  }

  public static <K, V> Map<K, V> copyMap(Map<? extends K, ? extends V> map) {
    return MapFactory.copyMap(map);
  }

  public static <K, V> V getValue(Map<K, ? extends V> map, K key) {
    return MapFactory.getValue(map, key);
  }

  /**
   * Calls the inherited MapEntries version directly.
   */
  public static <K, V> LazySequence<Map.Entry<K, V>> entrySequence(Map<? extends K, ? extends V> map) {
    return MapEntries.entrySequence(map);
  }
}

/*
 * Ranks two hourly points by comparing their timestamps as longs.
 */
package dralalio.launcher.weather

import java.util.Comparator

import unnamed.ComparisonUtils

// Orders hourly weather points by their timestamp.
class HourlyTimeComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        // Casting inside compare means any item that is not an HourlyWeatherDataPoint throws
        // ClassCastException during sorting.
        return ComparisonUtils.compareLongs(
                (o1 as HourlyWeatherDataPoint).timestamp,
                (o2 as HourlyWeatherDataPoint).timestamp
        )
    }
}

/*
 * Turns the gap between a fixed reference time and the current clock into the shortest localized
 * text in minutes, hours, days or years, with past or future wording. The text is cached and only
 * recomputed once the clock passes expiryTime, which formatRelative sets to when the shown count
 * would next change. isExpired lets callers test that moment without formatting.
 */
package dralalio.launcher.notification

import android.content.Context
import android.text.format.DateUtils
import android.text.format.Time
import dralalio.launcher.R
import java.util.TimeZone
import kotlin.math.abs
import kotlin.math.max

internal class RelativeTimeFormatter(private val context: Context, private val referenceTime: Long) {

  /**
   * Starts at zero so the first read of cachedText always formats.
   */
  private var expiryTime: Long = 0
  private var cachedTextValue: String = ""

  val cachedText: String
    get() {
      val now = System.currentTimeMillis()
      if (now > expiryTime) {
        cachedTextValue = formatRelative(context, now)
      }
      return cachedTextValue
    }

  fun isExpired(now: Long): Boolean {
    return now > expiryTime
  }

  /**
   * Counts calendar days between two instants in the given zone by converting each one's
   * millisecond offset to seconds and comparing their local Julian day numbers.
   */
  private fun dayDifference(zone: TimeZone, start: Long, end: Long): Int {
    return (Time.getJulianDay(end, (zone.getOffset(end) / 1000).toLong()) -
        Time.getJulianDay(start, (zone.getOffset(start) / 1000).toLong()))
        .toInt()
  }

  /**
   * Returns the shortest relative time text between [now] and the reference time and stores
   * the time after which the text is computed again.
   */
  private fun formatRelative(context: Context, now: Long): String {
    val duration = abs(now - referenceTime)
    // An exactly equal time counts as past and uses the past plural resources.
    val past = now >= referenceTime
    val result: String
    if (duration < DateUtils.MINUTE_IN_MILLIS) {
      // Schedules the next update for when the elapsed duration reaches one minute; for a past
      // reference and a duration of 20,000 ms this is now plus 40,000 ms.
      expiryTime = (now + ((1 - duration / DateUtils.MINUTE_IN_MILLIS.toDouble()) * DateUtils.MINUTE_IN_MILLIS).toInt())
      result = context.resources.getString(R.string.now_string_shortest)
    } else if (duration < DateUtils.HOUR_IN_MILLIS) {
      val count = (duration / DateUtils.MINUTE_IN_MILLIS).toInt()
      val durationResId =
          if (past) R.plurals.duration_minutes_shortest else R.plurals.duration_minutes_shortest_future
      result =
          String.format(
              context.resources.getQuantityString(durationResId, count),
              count,
          )
      // For a past reference and a duration of 150,000 ms, count is 2 and a fraction of 0.5
      // remains, so expiry falls 30,000 ms later, when three minutes have passed.
      expiryTime =
          (now + ((1 - (duration / DateUtils.MINUTE_IN_MILLIS.toDouble() - count)) * DateUtils.MINUTE_IN_MILLIS).toInt())
    } else if (duration < DateUtils.DAY_IN_MILLIS) {
      val count = (duration / DateUtils.HOUR_IN_MILLIS).toInt()
      val durationResId =
          if (past) R.plurals.duration_hours_shortest else R.plurals.duration_hours_shortest_future
      expiryTime =
          (now + (DateUtils.HOUR_IN_MILLIS * (1 - (duration / DateUtils.HOUR_IN_MILLIS.toDouble() - count))).toInt())
      result = String.format(context.resources.getQuantityString(durationResId, count), count)
    } else if (duration < DateUtils.YEAR_IN_MILLIS) {
      // Days follow calendar boundaries in the default zone rather than 24-hour blocks, and never
      // show fewer than one.
      val count =
          max(
              abs(
                  dayDifference(
                      TimeZone.getDefault(),
                      referenceTime,
                      now,
                  )
              ),
              1,
          )
      val durationResId =
          if (past) R.plurals.duration_days_shortest else R.plurals.duration_days_shortest_future
      // Unlike the count, expiry follows whole 24-hour multiples of the duration.
      expiryTime = (now + (DateUtils.DAY_IN_MILLIS * (1 - ((duration / DateUtils.DAY_IN_MILLIS.toDouble()) % 1.0))).toInt())
      result = String.format(context.resources.getQuantityString(durationResId, count), count)
    } else {
      val count = (duration / DateUtils.YEAR_IN_MILLIS).toInt()
      val durationResId = if (past) R.plurals.duration_years_shortest else R.plurals.duration_years_shortest_future
      expiryTime = (now + (DateUtils.YEAR_IN_MILLIS * (1 - ((duration / DateUtils.YEAR_IN_MILLIS.toDouble()) % 1.0))).toInt())
      result = String.format(context.resources.getQuantityString(durationResId, count), count)
    }
    return result
  }
}

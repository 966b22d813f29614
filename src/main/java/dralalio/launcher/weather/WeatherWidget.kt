/*
 * Captures its view's on-screen rectangle at construction, then pulls weather data from the
 * provider once. Reload stamps the current time and derives the hourly and daily lists from it; a
 * null provider result empties both. The widget is non-interactive and passes itself to the dialog
 * it creates.
 */
package dralalio.launcher.weather

import android.graphics.Rect
import android.view.View

import dralalio.launcher.core.AppComponent
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.util.prepended

import java.util.Calendar

import unnamed.DialogSource
import unnamed.EmptyLists

class WeatherWidget(component: AppComponent, val provider: WeatherDataProvider, view: View) : DialogSource(component) {
    /**
     * Time of the last successful reload; stays 0 if data never arrived.
     */
    private var nowMillis: Long = 0
        get() = field
        set(l) {
            field = l
        }
    var hourlyPoints: List<HourlyWeatherDataPoint> = EmptyLists.emptyList()
        get() = field
        private set(list) {
            field = list
        }
    var dailyPoints: List<DailyWeatherDataPoint> = EmptyLists.emptyList()
        get() = field
        private set(list) {
            field = list
        }
    val bounds: Rect

    override val isInteractive: Boolean
        get() = false

    override fun createDialog(activity: HomeActivity): WeatherDialog {
        return WeatherDialog(appComponent, activity, this)
    }

    private fun reload() {
        val data = provider.getWeatherData()
        if (data != null) {
            nowMillis = System.currentTimeMillis()
            hourlyPoints = selectHourly(data, nowMillis)
            dailyPoints = selectDaily(data, nowMillis)
            return
        }
        hourlyPoints = EmptyLists.emptyList()
        dailyPoints = EmptyLists.emptyList()
    }

    // The current hourly point followed by up to 12 later ones.
    private fun selectHourly(data: WeatherData, nowMillis: Long): List<HourlyWeatherDataPoint> {
        // With no point at the current time the result is empty, even when later points exist.
        val current = data.findPointAt(nowMillis)
        if (current != null) {
            // Keeps the first 12 points after the current one, then puts the current point in
            // front, giving up to 13 items.
            return EmptyLists.take(data.hourly.data.filter { it.timestamp > current.timestamp }, 12).prepended(current)
        }
        return emptyList()
    }

    // Up to 3 days from the start of today; empty unless the first one falls on today.
    private fun selectDaily(data: WeatherData, nowMillis: Long): List<DailyWeatherDataPoint> {
        val cal = Calendar.getInstance()
        cal.timeInMillis = nowMillis

        // Truncate to local midnight, e.g. 15:40 becomes 00:00; toTime below is 24 hours later.
        cal[Calendar.MINUTE] = 0
        cal[Calendar.SECOND] = 0
        cal[Calendar.MILLISECOND] = 0
        cal[Calendar.HOUR_OF_DAY] = 0
        val fromTime = cal.timeInMillis
        cal.add(Calendar.HOUR_OF_DAY, 24)
        val toTime = cal.timeInMillis

        return EmptyLists.take(data.daily.data.filter { it.timestamp >= fromTime }, 3).let {
            // The first kept point must fall before the next midnight, else all are dropped; e.g.
            // if today's point is absent the result is empty.
            if (it.firstOrNull()?.let { point -> point.timestamp < toTime } == true) it else emptyList()
        }
    }

    init {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        // Width and height are read now, so a view not yet laid out yields a zero-size rectangle.
        bounds = Rect(location[0], location[1], location[0] + view.width, location[1] + view.height)
        reload()
    }

    companion object
}

/*
 * Keeps a formatted clock string and a date string current for the launcher host. Time tick, time
 * set and time zone broadcasts, and changes to the system 12/24-hour setting, trigger a recompute
 * of the patterns or the time. updateTime stores the result in currentText and notifies each
 * UpdateListener, but only while the widget is visible. The host's pause drops the broadcast
 * receiver and hides the clock, and the ticker's onTimeChanged registers it again and shows it.
 * Callers read the cached text through getTimeText and getDateText after an onClockUpdate.
 */
package dralalio.launcher.imported

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.provider.Settings
import android.text.SpannableStringBuilder
import android.text.format.DateFormat
import android.text.style.TextAppearanceSpan
import dralalio.launcher.R
import dralalio.launcher.core.CoreScope
import dralalio.launcher.core.Disposable
import dralalio.launcher.core.getTicker
import dralalio.launcher.util.FeatureFlags
import dralalio.launcher.util.VersionChecks
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import unnamed.HomeSearchController

class ClockWidget(private val host: CoreScope) : Disposable, HomeSearchController.TickListener {
    interface UpdateListener {
        fun onClockUpdate()
    }

    private val context: Context = host.context

    private val listeners = ArrayList<UpdateListener>()

    private val handler = Handler()

    /**
     * Replaced rather than adjusted when the zone changes. It must be set before formatTime or
     * getDateText run, which is why init calls setTimeZone first.
     */
    private lateinit var calendar: Calendar

    private var showAmPm = false

    private var visible = false

    private var is24Hour = false

    /**
     * Tracks whether tickReceiver is registered, so register and unregister can each be called
     * repeatedly. registerFormatObserver also checks it.
     */
    private var registered = false

    /**
     * When non-null, formatTime shows this hour at minute zero instead of the live time.
     * toggleHourOverride sets and clears it.
     */
    private var hourOverride: Int? = null

    private lateinit var timePattern: String

    private lateinit var datePattern: CharSequence

    private lateinit var currentText: CharSequence

    private val tickReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A time zone change rebuilds the calendar in the zone named by the extra, and a
            // missing extra falls back to the default zone. Every broadcast then refreshes the
            // text.
            if ("android.intent.action.TIMEZONE_CHANGED" == intent.action) {
                val timeZone = intent.getStringExtra("time-zone")
                setTimeZone(timeZone)
            }
            updateTime()
        }
    }

    private val formatObserver: ContentObserver = TimeFormatObserver(handler)

    /**
     * Order matters here. The lateinit calendar and patterns are filled before formatTime reads
     * them, and register sets registered so that the format observer registration below goes
     * through.
     */
    init {
        setTimeZone(null)
        readFormat()
        register()
        currentText = formatTime()
        host.addListener(this)
        host.getTicker().addListener(this)
        // The minute's ticks drive the clock on every start, not only after the first start scheduled them
        host.getTicker().schedule()
        registerFormatObserver()
    }

    private fun setTimeZone(timeZone: String?) {
        calendar = if (timeZone != null) Calendar.getInstance(TimeZone.getTimeZone(timeZone)) else Calendar.getInstance()
    }

    // Formats the time text, using the overridden hour when one is set
    private fun formatTime(): CharSequence {
        if (FeatureFlags.useFixedClockTime()) {
            return "20:27"
        }
        // The override uses a fresh calendar in the default zone, so with an override of 9 the
        // text shows today at 9:00 whatever the widget's calendar holds.
        val instance = hourOverride?.let { overrideTime ->
            Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, overrideTime)
                set(Calendar.MINUTE, 0)
            }
        } ?: calendar
        var timeString: CharSequence = DateFormat.format(timePattern, instance)
        // The AM/PM marker was stripped from timePattern in readFormat and is appended here as a
        // separately styled span. If appending fails, the plain time is kept.
        if (showAmPm) {
            val builder = SpannableStringBuilder().append(timeString)
            timeString = builder
            try {
                builder.append(
                        " " + DateFormat.format("a", instance),
                        TextAppearanceSpan(context, R.style.clockTextAmPm),
                        0
                )
            } catch (e: UnsupportedOperationException) {
            }
        }
        return timeString
    }

    private fun registerTickReceiver() {
        val filter = IntentFilter()
        filter.addAction("android.intent.action.TIME_TICK")
        filter.addAction("android.intent.action.TIME_SET")
        filter.addAction("android.intent.action.TIMEZONE_CHANGED")
        // Passing handler makes onReceive run on the thread whose looper the handler was created
        // with.
        context.registerReceiver(tickReceiver, filter, null, handler)
    }

    private fun registerFormatObserver() {
        // Registers only once the receiver is registered, which init ensures by calling register
        // first. Because notifyForDescendants is true, descendant URIs of the 12/24 setting also
        // trigger it.
        if (registered) {
            val cr = context.contentResolver
            cr.registerContentObserver(Settings.System.getUriFor("time_12_24"), true, formatObserver)
        }
    }

    /**
     * While hidden, nothing is computed and currentText goes stale until setVisible(true) catches
     * it up.
     */
    private fun updateTime() {
        if (visible) {
            calendar.timeInMillis = System.currentTimeMillis()
            currentText = formatTime()
            for (listener in listeners) {
                listener.onClockUpdate()
            }
        }
    }

    private fun unregisterTickReceiver() {
        context.unregisterReceiver(tickReceiver)
    }

    private fun unregisterFormatObserver() {
        val cr = context.contentResolver
        cr.unregisterContentObserver(formatObserver)
    }

    /**
     * Drops only the broadcast receiver. The format observer stays registered until dispose.
     */
    fun unregister() {
        if (registered) {
            unregisterTickReceiver()
            registered = false
        }
    }

    fun getDateText(): CharSequence {
        // Formats from the calendar, whose time is set in updateTime, so the date is as fresh as
        // the last visible update.
        return if (FeatureFlags.useFixedClockDate()) "Thu. Aug 30" else DateFormat.format(datePattern, calendar)
    }

    fun readFormat() {
        val preferences = host.preferences
        val locale = Locale.getDefault()
        preferences.getBoolean("dralalio.launcher.key.SHOW_CLOCK", true)
        preferences.getBoolean("dralalio.launcher.key.WEATHER_ENABLED", false)
        is24Hour = DateFormat.is24HourFormat(context)
        // In 24-hour mode the AM/PM span is never shown, whatever the preference says.
        showAmPm = !is24Hour && preferences.getBoolean("dralalio.launcher.key.SHOW_AM_PM", true)
        val pattern = DateFormat.getBestDateTimePattern(locale, if (is24Hour) "H:mm" else "hh:mm")
        // Removes the AM/PM field and the spaces, so for example a 12-hour pattern such as "hh:mm
        // a" becomes "hh:mm".
        timePattern = pattern.replace("a", "").replace(" ", "")
        datePattern = DateFormat.getBestDateTimePattern(locale, "EEE, MMMd")
    }

    override fun onHostPause() {
        unregister()
        setVisible(false)
    }

    /**
     * The passed time is not used, because updateTime reads the system clock itself. setVisible
     * refreshes the text only if the clock was hidden.
     */
    override fun onTimeChanged(time: Long) {
        register()
        setVisible(true)
    }

    fun register() {
        if (!registered) {
            registered = true
            registerTickReceiver()
            // Zone changes broadcast while unregistered are missed, so the calendar is rebuilt in
            // the current default zone.
            setTimeZone(null)
        }
    }

    fun getTimeText(): CharSequence {
        return currentText
    }

    // Toggles a fixed hour that is shown instead of the current time
    fun toggleHourOverride() {
        // A second call clears the override. Otherwise the first SDK check that passes, from
        // newest down, picks the hour, and below all the checks it is 5.
        hourOverride = if (hourOverride != null) {
            null
        } else if (VersionChecks.sdkAtLeast29) {
            10
        } else if (VersionChecks.sdkAtLeast28) {
            9
        } else if (VersionChecks.sdkAtLeast26 || VersionChecks.sdkAtLeast27) {
            8
        } else if (VersionChecks.sdkAtLeast24 || VersionChecks.sdkAtLeast25) {
            7
        } else if (VersionChecks.sdkAtLeast23) {
            6
        } else {
            5
        }

        // The new text takes effect only while the widget is visible.
        updateTime()
    }

    /** Reads the clock settings again and updates the text, after a clock preference changed. */
    fun refresh() {
        readFormat()
        updateTime()
    }

    fun is24Hour(): Boolean {
        return is24Hour
    }

    fun addListener(listener: UpdateListener) {
        // Adding the same listener twice keeps one entry, so it is notified once per update.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    override fun dispose() {
        unregisterFormatObserver()
        unregister()
    }

    fun setVisible(show: Boolean) {
        // Only a change from hidden to visible triggers a refresh, and repeated calls with the
        // same value do nothing.
        if (visible != show) {
            visible = show
            if (visible) {
                updateTime()
            }
        }
    }

    /**
     * Both onChange overloads reread the format and refresh the time, whichever one the platform
     * calls.
     */
    private inner class TimeFormatObserver(handler: Handler) : ContentObserver(handler) {
        override fun onChange(selfChange: Boolean) {
            readFormat()
            updateTime()
        }

        override fun onChange(selfChange: Boolean, uri: Uri?) {
            readFormat()
            updateTime()
        }
    }

    companion object
}

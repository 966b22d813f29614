package unnamed

import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Rect
import android.os.Bundle
import android.os.UserHandle
import dralalio.launcher.core.AppComponent
import dralalio.launcher.weather.WeatherProvider

/**
 * Keeps what the home screen shows beside the clock current: it holds the [WeatherProvider] while
 * weather is turned on and the [BatteryReceiver] while the battery is shown, tells its [SearchListener]s when weather or battery data changed
 * ([onUpdate]), and passes time-tick listeners on to the graph's [Scheduler]. Shortcut calls go on
 * to the graph's [ShortcutManager].
 */
class UpdateCallback(private val component: AppComponent) : SharedPreferences.OnSharedPreferenceChangeListener {

    interface SearchListener {
        /** The data shown with the clock changed. */
        fun onClockChanged()
    }

    private val listeners = ArrayList<SearchListener>()

    /** The weather source, present while weather is turned on. */
    var weatherController: WeatherProvider? = null
        private set

    val weatherProvider: WeatherProvider?
        get() = weatherController

    /** The weather source, as the home activity opens its location chooser. */
    val value: WeatherProvider?
        get() = weatherController

    /** The battery level source, present while the battery is shown. */
    var batteryReceiver: BatteryReceiver? = null
        private set

    init {
        component.preferences.registerOnSharedPreferenceChangeListener(this)
        updateWeather()
        updateBattery()
    }

    private fun updateWeather() {
        val enabled = component.preferences.getBoolean(KEY_WEATHER_ENABLED, false)
        val provider = weatherController
        if (enabled && provider == null) {
            weatherController = WeatherProvider(this, component)
        } else if (!enabled && provider != null) {
            provider.dismissHome()
            weatherController = null
            onUpdate()
        }
    }

    private fun updateBattery() {
        val enabled = component.preferences.getBoolean(KEY_SHOW_BATTERY, false)
        val receiver = batteryReceiver
        if (enabled && receiver == null) {
            batteryReceiver = BatteryReceiver(this, component.actionDispatcher, component.context)
        } else if (!enabled && receiver != null) {
            receiver.dispose()
            batteryReceiver = null
            onUpdate()
        }
    }

    override fun onSharedPreferenceChanged(preferences: SharedPreferences?, key: String?) {
        if (key == KEY_WEATHER_ENABLED) {
            updateWeather()
        } else if (key == KEY_SHOW_BATTERY) {
            updateBattery()
        }
    }

    fun addListener(listener: SearchListener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun removeListener(listener: SearchListener) {
        listeners.remove(listener)
    }

    fun addListener(listener: HomeSearchController.TickListener) = component.scheduler.addListener(listener)

    fun removeListener(listener: HomeSearchController.TickListener) = component.scheduler.removeListener(listener)

    /** Weather or battery data changed; the listeners show it again. */
    fun onUpdate() {
        for (listener in ArrayList(listeners)) {
            listener.onClockChanged()
        }
    }

    operator fun invoke() = onUpdate()

    // Shortcuts, done by the graph's ShortcutManager
    fun addShortcut(item: ItemInfo2) = component.appModule.addShortcut(item)

    fun removeShortcut(item: ItemInfo2) = component.appModule.removeShortcut(item)

    fun startShortcut(packageName: String, shortcutId: String, sourceBounds: Rect?, options: Bundle?, user: UserHandle) =
        component.appModule.startShortcut(packageName, shortcutId, sourceBounds, options, user)

    fun startIntent(intent: Intent) = component.appModule.startIntent(intent)

    fun showShortcutErrorMessage(item: ItemInfo2) = component.appModule.showShortcutErrorMessage(item)

    private companion object {
        const val KEY_WEATHER_ENABLED = "dralalio.launcher.key.WEATHER_ENABLED"
        const val KEY_SHOW_BATTERY = "dralalio.launcher.key.SHOW_BATTERY"
    }
}

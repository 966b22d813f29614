package dralalio.launcher.util

import dralalio.launcher.core.LauncherApplication

/**
 * Flag for checking whether an experimental feature is enabled.
 */
object FeatureFlags {
  private val isAppDebug get() = LauncherApplication.isDebuggable

  private val debugFlag get() = isAppDebug
  val isFeature01 get() = debugFlag and false
  val isFeature02 get() = debugFlag and false
  val isFeature03 get() = debugFlag and false
  val isFeature04 get() = debugFlag and false
  val isFeature05 get() = debugFlag and false
  val isFeature06 get() = debugFlag and false
  val isFeature07 get() = debugFlag and false
  val isFeature08 get() = debugFlag and false
  val isFeature09 get() = debugFlag and false
  val isFeature10 get() = debugFlag and false
  val isFeature11 get() = debugFlag and false
  val isFeature12 get() = debugFlag and false
  val isFeature13: Boolean get() = true

  // The Sesame integration is the flag that is on and has no other name
  val isSesameFeature get() = isFeature13

  // widgets, weather: the debug switches for fixed clock text and demo weather
  fun useFixedClockTime() = isFeature03
  fun useFixedClockDate() = isFeature04
  val skipWeatherCache get() = isFeature05
  val showDemoWeather get() = isFeature06
}

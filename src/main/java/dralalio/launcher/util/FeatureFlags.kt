/*
 * Holds debug switches for experimental behavior. Each flag except isSesameFeature is debugFlag
 * and false, so it reads false in debuggable and release builds alike, while isSesameFeature
 * always reads true.
 */
package dralalio.launcher.util

import dralalio.launcher.core.LauncherApplication

/**
 * Flag for checking whether an experimental feature is enabled.
 */
object FeatureFlags {
  private val isAppDebug get() = LauncherApplication.isDebuggable

  /**
   * Every flag combines with this value, so changing a flag's false to true enables it only in
   * builds where LauncherApplication.isDebuggable is true.
   */
  private val debugFlag get() = isAppDebug
  val isFeature01 get() = debugFlag and false
  val sesameShortcutPopups get() = debugFlag and false
  fun useFixedClockTime() = debugFlag and false
  fun useFixedClockDate() = debugFlag and false
  val skipWeatherCache get() = debugFlag and false
  val showDemoWeather get() = debugFlag and false
  val forceFirstRun get() = debugFlag and false
  val alwaysShowHeadsetMedia get() = debugFlag and false
  val isFeature09 get() = debugFlag and false
  val alwaysShowListenerBrokenPrompt get() = debugFlag and false
  val isFeature11 get() = debugFlag and false
  val isFeature12 get() = debugFlag and false
  val isSesameFeature: Boolean get() = true
}

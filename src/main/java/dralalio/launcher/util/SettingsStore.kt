package dralalio.launcher.util

import unnamed.ActionType

/**
 * [SingleLiveEvent] carrying [ActionType] values.
 */
class SettingsStore : SingleLiveEvent<ActionType>()

package dralalio.launcher.util

import dralalio.launcher.core.BootContext.AppDependencies

class GroupSimilarLettersPref(deps: AppDependencies) {
    val groupSimilarLetters: Boolean =
        deps.preferences.getBoolean("dralalio.launcher.key.GROUP_SIMILAR_LETTERS", true)

    /** Part of the system state: normalized labels change with this setting. */
    val id: Boolean get() = groupSimilarLetters
}

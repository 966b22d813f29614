package dralalio.launcher.util

import dralalio.launcher.core.BootContext.AppDependencies

class GroupSimilarLettersPref(deps: AppDependencies) {
    val groupSimilarLetters: Boolean =
        deps.preferences.getBoolean("dralalio.launcher.key.GROUP_SIMILAR_LETTERS", true)
}

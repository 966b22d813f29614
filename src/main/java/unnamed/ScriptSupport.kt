package unnamed

import android.os.LocaleList
import dralalio.launcher.util.localeListToList

/**
 * The scripts of the user's locales that labels are transliterated from.
 */
class ScriptSupport private constructor(val locales: LocaleList) {

    /** Japanese is among the locales: kana labels. */
    fun hasKana(): Boolean = locales.localeListToList().any { it.language == "ja" }

    /** Chinese is among the locales: han labels. */
    fun hasHan(): Boolean = locales.localeListToList().any { it.language == "zh" }

    companion object {
        /** The scripts of the current default locales. */
        val instance: ScriptSupport get() = ScriptSupport(LocaleList.getDefault())
    }
}

package unnamed

import dralalio.launcher.core.CoreScope
import java.text.Normalizer
import java.util.Locale

/**
 * Turns labels into the form they are stored, sorted and searched in: upper case and, while
 * the "group similar letters" preference is on, without accents, so that "É" files and matches
 * with "E".
 */
class LabelFormatter(core: CoreScope) {

    private val groupSimilarLetters: Boolean = core.storage.groupSimilarLetters

    fun format(label: CharSequence): String = normalize(label.toString(), groupSimilarLetters)

    /** The stored form of [label]; labels are formed again with it when the preference changes. */
    fun getValue(label: String): String = format(label)

    /** [text] in upper case; with [groupSimilarLetters], its accents and other marks removed. */
    fun normalize(text: String, groupSimilarLetters: Boolean): String {
        val upper = text.uppercase(Locale.getDefault())
        if (!groupSimilarLetters) return upper
        return COMBINING_MARKS.replace(Normalizer.normalize(upper, Normalizer.Form.NFD), "")
    }

    private companion object {
        val COMBINING_MARKS = Regex("\\p{Mn}+")
    }
}

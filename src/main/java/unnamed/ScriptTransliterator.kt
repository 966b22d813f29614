/*
 * Builds one chained transliterator from the scripts the device supports and its locale list, and
 * reduces any input to a single uppercase Latin symbol. Kana takes precedence over Han, while
 * Arabic, Korean and Cyrillic are each added when a matching locale is present. With no matching
 * script, every input maps to "#".
 */
package unnamed

import dralalio.launcher.util.codePointStringAt
import dralalio.launcher.util.isArabicLocale
import dralalio.launcher.util.isCyrillicLocale
import dralalio.launcher.util.isKoreanLocale
import dralalio.launcher.util.localeListToList

class ScriptTransliterator: TextTransliterator {
    private val transliterator: TransliteratorCompat?

    init {
        val support = ScriptSupport.instance
        val ids = ArrayList<String>(2)

        if (support.hasKana()) {
            ids.add("Hiragana-Latin")
            ids.add("Katakana-Latin")
        } else if (support.hasHan()) {
            ids.add("Han-Latin")
        }

        val locales = support.locales.localeListToList()

        if (locales.any { it.isArabicLocale() }) {
            ids.add("Arabic-Latin")
        }

        if (locales.any { it.isKoreanLocale() }) {
            ids.add("Hangul-Latin")
        }

        if (locales.any { it.isCyrillicLocale() }) {
            ids.add("Cyrillic-Latin")
        }

        // Latin-Ascii and Any-Upper always go last, so a chain such as "Han-Latin; Latin-Ascii;
        // Any-Upper" ends in uppercase ASCII.
        transliterator = if (ids.isNotEmpty()) {
            ids += "Latin-Ascii"
            ids += "Any-Upper"
            TransliteratorCompat.getInstance(ids.joinToString("; "))
        } else {
            null
        }
    }

    override fun transliterate(s: String): String {
        // A null transliterator gives "#". A multi-character result such as "KA" keeps only its
        // first code point, "K".
        val result = transliterator?.transliterate(s) ?: "#"
        return if (result.length > 1) {
            /* use only first character */
            result.codePointStringAt(0)
        } else {
            result
        }
    }
}

/*
 * Wraps an Android LocaleList and decides whether Japanese or Chinese ranks first, for kana or Han
 * handling. An optional fallback locale, or else the JVM default, is checked before the list, and
 * after that the first ja or zh entry decides. Equality, hashing and text use only the list.
 */
package unnamed

import android.os.LocaleList
import java.util.Locale

class LocaleListCompat private constructor(
    val locales: LocaleList,
    private val locale: Locale?,
) {
    /**
     * Uses the constructor's locale when one is given; createDefault passes null, so the JVM
     * default is used.
     */
    private fun resolveFallbackLocale(): Locale {
        locale?.let { return it }
        return Locale.getDefault()
    }

    /**
     * Example: with a non-Japanese fallback, [en, zh, ja] gives false because zh comes before ja.
     */
    fun hasKana(): Boolean {
        if (isJapanese(resolveFallbackLocale())) return true
        var i = 0
        val size = locales.size()
        while (i < size) {
            val next = locales[i]
            if (isJapanese(next)) return true
            if (isChinese(next)) return false
            i++
        }
        return false
    }

    /**
     * Mirrors hasKana with the roles swapped, so [en, ja, zh] gives false.
     */
    fun hasHan(): Boolean {
        if (isChinese(resolveFallbackLocale())) return true
        var i = 0
        val size = locales.size()
        while (i < size) {
            val next = locales[i]
            if (isChinese(next)) return true
            if (isJapanese(next)) return false
            i++
        }
        return false
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LocaleListCompat) return false
        return locales == other.locales
    }

    override fun hashCode(): Int = locales.hashCode()
    override fun toString(): String = locales.toString()
    companion object {
        /** The list of the device's current locales. */
        val instance: LocaleListCompat get() = createDefault()

        // Builds a fresh object on each call, and instance calls it on every read.
        fun createDefault(): LocaleListCompat = LocaleListCompat(LocaleList.getDefault(), null)

        private fun isChinese(locale: Locale?): Boolean = locale != null && "zh" == locale.language
        private fun isJapanese(locale: Locale?): Boolean = locale != null && "ja" == locale.language
    }
}

/** The same class, under the name the transliterator uses. */
typealias ScriptSupport = LocaleListCompat

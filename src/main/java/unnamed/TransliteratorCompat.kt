package unnamed

import java.lang.reflect.Method

/**
 * The platform's ICU transliterator, reached by reflection as the SDK does not publish it.
 */
class TransliteratorCompat private constructor(
    private val transliterator: Any,
    private val transliterateMethod: Method,
) {

    fun transliterate(s: String): String = transliterateMethod.invoke(transliterator, s) as String

    companion object {
        private const val CLASS_NAME = "android.icu.text.Transliterator"

        /** The transliterator of the compound [id], null when the platform has none. */
        fun getInstance(id: String): TransliteratorCompat? = try {
            val transliteratorClass = Class.forName(CLASS_NAME)
            val instance = transliteratorClass.getMethod("getInstance", String::class.java).invoke(null, id)
            TransliteratorCompat(instance!!, transliteratorClass.getMethod("transliterate", String::class.java))
        } catch (e: ReflectiveOperationException) {
            null
        }
    }
}

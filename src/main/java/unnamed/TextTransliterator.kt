package unnamed

/** Turns a label into the letter it is sorted and listed under. */
interface TextTransliterator {
    fun transliterate(s: String): String
}

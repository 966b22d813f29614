package unnamed

/** Cleans a label for display: leading and trailing whitespace is removed. */
object LabelSanitizer {

    fun sanitize(label: CharSequence): String = label.trim().toString()
}

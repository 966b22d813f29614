/*
 * Labels one scrollbar section by an integer type and position, with optional display text.
 * Sorting uses type then position, and equality and hashing use just those two, so text never
 * tells labels apart. The factories make type 3 labels from a first code point, or labels whose
 * text is drawn at 80 percent size.
 */
package dralalio.launcher.scrollbar

import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan

class SectionLabel(val type: Int, val text: CharSequence = "", val position: Int = 0) :
    Comparable<SectionLabel> {

    /**
     * Type decides first: type 1 at position 500 sorts before type 3 at position 65.
     */
    override fun compareTo(other: SectionLabel) = when {
        this.type != other.type -> this.type - other.type
        else -> this.position - other.position
    }

    override fun equals(other: Any?): Boolean {
        return this === other || (other is SectionLabel
                && type == other.type && position == other.position)
    }

    // type 3 labels show their own text
    override fun toString(): String {
        return if (type == 3) text.toString() else type.toString()
    }

    fun toDrawable(fastScroller: FastScroller): Drawable = fastScroller.getIconForMode(type)

    override fun hashCode(): Int {
        return type * 31 + position
    }

    companion object {
        fun create(type: Int, text: CharSequence): SectionLabel = SectionLabel(type, text)

        /** The label of the first letter of [key]. */
        fun create(key: CharSequence): SectionLabel = fromChar(key)

        fun fromName(name: CharSequence): SectionLabel = fromChar(name)

        fun fromChar(text: CharSequence): SectionLabel {
            // Index 0 is read, so text must be non-empty. "Apps" gives "A" at position 65, and a
            // leading surrogate pair such as U+1F600 stays whole as two chars.
            val codePoint = Character.codePointAt(text, 0)
            val ss = if (Character.isBmpCodePoint(codePoint)) text[0].toString()
            else String(Character.toChars(codePoint))
            return SectionLabel(3, ss, codePoint)
        }

        fun createSmallText(type: Int, text: String): SectionLabel {
            val ssb = SpannableStringBuilder().append(text, RelativeSizeSpan(0.8f), 0)
            return SectionLabel(type, ssb)
        }
    }
}

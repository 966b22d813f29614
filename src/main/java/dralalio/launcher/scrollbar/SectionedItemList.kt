/*
 * Builds a flat list in which a header item precedes each new run of items from one section, and
 * records for each header a section position indexed at its first item. Items must arrive grouped
 * by section, since addItem compares only with the last section seen. sectionList hides the
 * positions for short lists.
 */
package dralalio.launcher.scrollbar

import dralalio.launcher.core.AppComponent
import dralalio.launcher.util.reportError
import kotlin.math.max
import unnamed.AppItem
import unnamed.SectionHeaderItem

class SectionedItemList(private val itemFactory: AppComponent, val items: MutableList<AppItem>) {
    // Positions are equal when they point at the same section, whatever their index.
    class SectionPosition(val section: SectionLabel, val index: Int) {
        fun isUnindexed(): Boolean {
            return index == -1
        }

        /**
         * The index is ignored, so the contains check in addItem finds a repeated section at any
         * index.
         */
        override fun equals(other: Any?): Boolean {
            return this === other || (other is SectionPosition && section == other.section)
        }

        override fun hashCode(): Int {
            return section.hashCode()
        }

        override fun toString(): String {
            return "BAnuyQWOdvc7clsK(PgLp2BSyfQ=$section)"
        }
    }

    private var lastSection: SectionLabel? = null
    val sectionPositions: ArrayList<SectionPosition> = ArrayList(30)

    /** The items, then the section positions, for `val (items, sections) = list`. */
    operator fun component1(): MutableList<AppItem> = items
    operator fun component2(): List<SectionPosition> = sectionList

    val sectionList: List<SectionPosition> get() {
        // For example, 5 items, or any item count with only 2 positions, yields an empty list.
        return if (items.size < 6 || sectionPositions.size < 3) emptyList() else sectionPositions
    }

    /**
     * Capacity 10 gives 40 slots and capacity 100 gives 200, leaving room for header items.
     */
    constructor(itemFactory: AppComponent, capacity: Int) : this(itemFactory, ArrayList(capacity + max(30, capacity)))

    fun addSection(section: SectionLabel) {
        sectionPositions.add(SectionPosition(section, -1))
    }

    fun addItem(item: AppItem) {
        val section = item.section
        if (lastSection == null || lastSection != section) {
            lastSection = section
            // sections of type 2 and 0 get no header
            if (section.type != 2 &&
                section.type != 0
            ) {
                // The header goes at index items.size, so the stored index names the item after
                // it: on an empty list the header is at 0 and the index is 1.
                val newSection = SectionPosition(section, items.size + 1)
                if (sectionPositions.contains(newSection)) {
                    reportError(
                        IllegalStateException(
                            "Section $section already added. hsi: $item, lastSection: $lastSection, lastHSI: ${items.last()} SectionsSize: ${sectionPositions.size}, hsiListSize: ${items.size}"
                        )
                    )
                    // Returning here drops the item as well, while lastSection already holds the
                    // repeated section, so later items of that section are appended without a
                    // header.
                    return
                }

                sectionPositions.add(newSection)
                items.add(
                    SectionHeaderItem(
                        itemFactory,
                        section
                    )
                )
            }
        }

        items.add(item)
    }

    companion object
}

/*
 * Represents a section label row in the item list, built from a scrollbar section label that also
 * serves as its scroll mode and identity.
 */
package unnamed

import android.view.View

import dralalio.launcher.core.AppComponent
import dralalio.launcher.scrollbar.SectionLabel
import dralalio.launcher.util.IdGenerator
import unnamed.ItemAdapter.HeaderViewHolder
import unnamed.ItemAdapter.TileViewHolder

/**
 * An item to display a section label in the item list.
 */
internal class SectionHeaderItem(appComponent: AppComponent, private val scrollbar: SectionLabel) :
    AppItem(appComponent, 8, IdGenerator.idForSection(scrollbar)) {

    override val scrollMode get() = scrollbar

    override fun onBindContent(fe: TileViewHolder) {
        // Throws IllegalArgumentException unless bound to a header holder.
        require(fe is HeaderViewHolder)
        fe.headerTextView.text = scrollMode.text
        fe.headerTextView.visibility = View.VISIBLE
    }

    /**
     * Content counts as the same exactly when the items are equal.
     */
    override fun isSameContent(f: AppItem) = equals(f)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SectionHeaderItem) return false

        if (!super.equals(other)) {
            return false
        }

        return scrollMode == other.scrollMode
    }

    /**
     * Hashes only scrollMode, which equal items always share, so equal items hash alike.
     */
    override fun hashCode() = scrollMode.hashCode()
}

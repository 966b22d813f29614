/*
 * A list row with no content of its own, whose job is to give a tile view a set height. Binding
 * resizes the holder's view to the stored height, and the row reports zero items and zero
 * priority. Content comparison defers to equals, which adds the height to the superclass check.
 */
package unnamed

import dralalio.launcher.core.AppComponent
import dralalio.launcher.scrollbar.ScrollbarView
import dralalio.launcher.scrollbar.SectionLabel
import dralalio.launcher.util.IdGenerator
import dralalio.launcher.util.ViewHelper
import java.util.Objects

class ScrollbarRow : AppItem, Layoutable {
    private val height:Int;

    /**
     * The second argument is stored as the height, with span count 1 and the default id.
     */
    constructor(appComponent: AppComponent, index: Int) : this(appComponent, 1, IdGenerator.Defaults.defaultId(), index)
    constructor(appComponent: AppComponent, spanCount: Int, id: Long, height:Int): super(appComponent, spanCount, id) {
        this.height=height
    }

    override fun isSameContent(f: AppItem): Boolean {
        return this.equals(f)
    }

    override fun onBindContent(fe: TileAdapter.TileViewHolder) {
        // Only resizes when the current height differs, so rebinding an already-sized view does
        // nothing.
        if (fe.itemView.height != height) {
            ViewHelper.setHeight(fe.itemView, height)
        }
    }

    override val scrollMode: SectionLabel get() {
        return ScrollbarView.defaultState()
    }

    override fun isVisible(): Boolean {
        return super.isVisible()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ScrollbarRow) return false
        if (!super.equals(other)) return false

        return height == other.height
    }

    /**
     * Hashes only the height; rows that are equal always share a height, so they also share a
     * hash.
     */
    override fun hashCode(): Int {
        return Objects.hash(height)
    }

    override fun getItemCount(): Int {
        return 0;
    }

    override fun getPriority(): Int {
        return 0;
    }

    override fun toString(): String {
        return "HQbuyBSzdNwcUg"
    }

    override fun setExpanded(isExpanded: Boolean) {

    }
}

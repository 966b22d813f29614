package unnamed

import android.view.View
import dralalio.launcher.core.AppComponent
import dralalio.launcher.scrollbar.SectionLabel
import dralalio.launcher.util.IdGenerator

/**
 * A row of a tile list that shows one [ItemInfo2]: its label and icon, listed under the item's
 * group on the scrollbar unless a section label is set.
 */
open class BaseScrollbarItem(
    appComponent: AppComponent,
    type: Int,
    val itemInfo: ItemInfo2,
    itemId: Long = IdGenerator.packedId(itemInfo),
) : AppItem(appComponent, type, itemId), PreviewProvider {

    private var sectionLabel: SectionLabel? = null

    val item: ItemInfo2 get() = itemInfo

    /** The item this row shows, under the names the notification rows use. */
    val key: ItemInfo2 get() = itemInfo

    fun getItemData(): ItemInfo2 = itemInfo

    private var state = 0

    /** The row's state, which a row shown in its place shares, see [ChildItemBase]. */
    open fun getState(): Int = state

    open fun setState(state: Int) {
        this.state = state
    }

    override fun getPreviewSource(): ItemInfo2 = itemInfo

    fun setSectionLabel(label: SectionLabel) {
        sectionLabel = label
    }

    override val scrollbarItem: SectionLabel
        get() = sectionLabel ?: itemInfo.getGroup()

    override fun onBindContent(holder: TileViewHolder) {
        require(holder is BaseTileViewHolder)
        holder.headerView.text = itemInfo.getName()
        itemInfo.setImageAsync(holder)
    }

    /** A tap on the row opens its item: an app starts. */
    override fun onClick(holder: TileViewHolder, view: View) {
        itemInfo.open(appComponent, view, this)
    }

    override fun isSameContent(other: AppItem): Boolean = areContentsTheSame(other)

    open fun areContentsTheSame(other: AppItem): Boolean =
        super.isSameContent(other) && other is BaseScrollbarItem && other.itemInfo == itemInfo &&
            other.itemInfo.getName() == itemInfo.getName() && other.scrollbarItem == scrollbarItem
}

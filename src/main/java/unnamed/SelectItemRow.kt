/*
 * Shows one item of a selection screen with its check box set from the state the row was built
 * with, and a drag handle only when reordering is allowed. A click never flips the box itself; it
 * asks the screen to set the opposite of that fixed state. The content check lets the list tell
 * rows apart by selection and reorderability as well as by the base content.
 */
package unnamed

import android.view.View
import dralalio.launcher.core.AppComponent
import dralalio.launcher.scrollbar.SectionLabel
import dralalio.launcher.util.IdGenerator

/**
 * A row of a [SelectItemInfoScreen]: an item with a check box that selects it, and a drag handle
 * when the selection can be reordered.
 */
class SelectItemRow(
    appComponent: AppComponent,
    private val screen: SelectItemInfoScreen,
    itemInfo: ItemInfo2,
    private val selected: Boolean,
    itemId: Long = IdGenerator.packedId(itemInfo),
    private val sectionLabel: SectionLabel = itemInfo.getGroup(),
    private val reorderable: Boolean,
) : BaseScrollbarItem(appComponent, 10, itemInfo, itemId) {

    override val scrollbarItem: SectionLabel get() = sectionLabel

    override fun onBindContent(holder: TileViewHolder) {
        // Throws IllegalArgumentException for any other holder; past it, the holder is smart-cast
        // so its check box and drag handle can be reached.
        require(holder is TileAdapter.CheckableViewHolder)
        super.onBindContent(holder)
        holder.checkBox.isChecked = selected
        // A layout without a drag handle leaves this null, and then nothing is set.
        holder.dragHandle?.visibility = if (reorderable) View.VISIBLE else View.GONE
    }

    override fun onClick(holder: TileViewHolder, view: View) {
        // Sends the inverse of the built state, so a row made with selected true asks for false.
        screen.setSelected(itemInfo, !selected)
    }

    /**
     * A change in selection or reorderability alone counts as changed content and rebinds the row.
     */
    override fun areContentsTheSame(other: AppItem): Boolean =
        super.areContentsTheSame(other) && other is SelectItemRow && other.selected == selected &&
            other.reorderable == reorderable
}

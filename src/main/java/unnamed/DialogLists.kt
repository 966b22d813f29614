package unnamed

import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.input.input as materialInput
import com.afollestad.materialdialogs.list.customListAdapter
import com.afollestad.materialdialogs.list.listItems
import com.afollestad.materialdialogs.list.listItemsSingleChoice as materialListItemsSingleChoice

// Lists and input of a MaterialDialog under the names the dialogs call them; each is the
// material-dialogs extension of the same job.

typealias DialogItemListener = ((dialog: MaterialDialog, index: Int, text: CharSequence) -> Unit)?

/** A plain list; a tap on an item runs [itemClickListener] and closes the dialog. */
fun MaterialDialog.showListDialog(
    items: List<CharSequence>,
    itemClickListener: DialogItemListener = null,
): MaterialDialog = listItems(items = items, selection = itemClickListener)

/** A plain list that, with [waitForPositiveButton], reports the item only on the positive button. */
fun MaterialDialog.showItemsDialog(
    items: List<CharSequence>,
    waitForPositiveButton: Boolean = true,
    selection: DialogItemListener = null,
): MaterialDialog = listItems(items = items, waitForPositiveButton = waitForPositiveButton, selection = selection)

/** A list drawn by the caller's own [adapter]. */
fun MaterialDialog.showRecyclerDialog(
    adapter: RecyclerView.Adapter<*>,
    layoutManager: RecyclerView.LayoutManager? = null,
): MaterialDialog = customListAdapter(adapter, layoutManager)

/** A single-choice list from [items] or the string array [res], [initialSelection] checked. */
fun MaterialDialog.listItemsSingleChoice(
    res: Int? = null,
    items: List<CharSequence>? = null,
    initialSelection: Int = -1,
    waitForPositiveButton: Boolean = true,
    selection: DialogItemListener = null,
): MaterialDialog = materialListItemsSingleChoice(
    res = res,
    items = items,
    initialSelection = initialSelection,
    waitForPositiveButton = waitForPositiveButton,
    selection = selection,
)

/** [listItemsSingleChoice] with the checked index named [selectedIndex]. */
fun MaterialDialog.items(
    res: Int? = null,
    items: List<CharSequence>? = null,
    selectedIndex: Int = -1,
    waitForPositiveButton: Boolean = true,
    selection: DialogItemListener = null,
): MaterialDialog = listItemsSingleChoice(res, items, selectedIndex, waitForPositiveButton, selection)

/** A text field; [callback] gets the text on the positive button. */
fun MaterialDialog.input(
    callback: ((dialog: MaterialDialog, text: CharSequence) -> Unit)? = null,
): MaterialDialog = materialInput(callback = callback)

package unnamed

import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.input.input as materialInput
import com.afollestad.materialdialogs.list.customListAdapter
import com.afollestad.materialdialogs.list.listItems
import com.afollestad.materialdialogs.list.listItemsSingleChoice as materialListItemsSingleChoice

// Lists and input of an AlertDialogBuilder under the names the dialogs call them; each is the
// material-dialogs extension of the same job.

typealias DialogItemListener = ((dialog: AlertDialogBuilder, index: Int, text: CharSequence) -> Unit)?

/** A plain list; a tap on an item runs [itemClickListener] and closes the dialog. */
fun AlertDialogBuilder.showListDialog(
    items: List<CharSequence>,
    itemClickListener: DialogItemListener = null,
): AlertDialogBuilder = listItems(items = items, selection = itemClickListener)

/** A plain list that, with [waitForPositiveButton], reports the item only on the positive button. */
fun AlertDialogBuilder.showItemsDialog(
    items: List<CharSequence>,
    waitForPositiveButton: Boolean = true,
    selection: DialogItemListener = null,
): AlertDialogBuilder = listItems(items = items, waitForPositiveButton = waitForPositiveButton, selection = selection)

/** A list drawn by the caller's own [adapter]. */
fun AlertDialogBuilder.showRecyclerDialog(
    adapter: RecyclerView.Adapter<*>,
    layoutManager: RecyclerView.LayoutManager? = null,
): AlertDialogBuilder = customListAdapter(adapter, layoutManager)

/** A single-choice list from [items] or the string array [res], [initialSelection] checked. */
fun AlertDialogBuilder.listItemsSingleChoice(
    res: Int? = null,
    items: List<CharSequence>? = null,
    initialSelection: Int = -1,
    waitForPositiveButton: Boolean = true,
    selection: DialogItemListener = null,
): AlertDialogBuilder = materialListItemsSingleChoice(
    res = res,
    items = items,
    initialSelection = initialSelection,
    waitForPositiveButton = waitForPositiveButton,
    selection = selection,
)

/** [listItemsSingleChoice] with the checked index named [selectedIndex]. */
fun AlertDialogBuilder.items(
    res: Int? = null,
    items: List<CharSequence>? = null,
    selectedIndex: Int = -1,
    waitForPositiveButton: Boolean = true,
    selection: DialogItemListener = null,
): AlertDialogBuilder = listItemsSingleChoice(res, items, selectedIndex, waitForPositiveButton, selection)

/** A text field; [callback] gets the text on the positive button. */
fun AlertDialogBuilder.input(
    callback: ((dialog: AlertDialogBuilder, text: CharSequence) -> Unit)? = null,
): AlertDialogBuilder = materialInput(callback = callback)

/*
 * Shows a details dialog for a launcher item: its icon, an editable name field, two lists of
 * detail tiles and a button that swaps between an info action and a restore-name action.
 * Construction wires the views and loads a missing icon in the background. The first time the name
 * field gains focus, setUpListeners attaches the text, editor and restore handlers and resolves
 * the original title off the main thread. Each text change goes through updateButtonState, which
 * animates between the info and restore buttons only when the changed-or-not state flips. On
 * dismissal saveAndDismiss turns the edited text into a rename, plays the exit animation and only
 * then hands over to the base dialog.
 */
package unnamed

import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.icon.IconPackManager
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.ui.MaxLayout
import dralalio.launcher.util.AnimationHelper
import dralalio.launcher.util.FavoritesLayoutMetrics
import dralalio.launcher.util.viewPadding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DetailsDialog(
    core: AppComponent,
    activity: HomeActivity,
    model: DetailsModel
) : BaseDialog<DetailsModel>(
    core, activity, model, R.layout.dialog_details
) {

    private val iconImage = contentLayout.findViewById<ImageView>(R.id.icon_image_view)
    private val headerEditText = contentLayout.findViewById<EditText>(R.id.header_text_view)
    private val infoButton = contentLayout.findViewById<View>(R.id.info_button)
    private val restoreButton = contentLayout.findViewById<View>(R.id.restore_button)

    /**
     * Set once the name field has first gained focus; saveAndDismiss only considers a rename when
     * it is true, so a field that was never focused never renames the item.
     */
    private var listenersAttached: Boolean = false
    /**
     * Last state shown by the buttons; updateButtonState compares against it so an animation
     * starts only when the state changes.
     */
    private var nameChanged: Boolean = false
    /**
     * The item's resolved title, empty until the background lookup in setUpListeners finishes; it
     * serves as the field's hint and as the value the restore button puts back.
     */
    private var originalName: String = ""

    val itemInfo: ItemInfo2 = model.itemInfo

    init {
        // Both lists draw from the same model; the last adapter argument is what tells them apart.
        dialogView().findViewById<RecyclerView>(R.id.recycler_view).apply {
            adapter = DetailTileAdapter(core, this@DetailsDialog, model, false)
            layoutManager = LinearLayoutManager(activity)
        }
        dialogView().findViewById<RecyclerView>(R.id.recycler_view_2).apply {
            adapter = DetailTileAdapter(core, this@DetailsDialog, model, true)
            layoutManager = LinearLayoutManager(activity)
        }
        dialogView().visibility = View.VISIBLE
        contentLayout.visibility = View.VISIBLE

        (contentLayout as MaxLayout).maxHeight = core.metrics().getCellMaxWidth()

        val isEditable = itemInfo.isEditable

        iconImage.apply {
            setImageDrawable(itemInfo.icon)
            // The current drawable is shown at once and replaced when the load finishes, so the
            // dialog never waits for the icon.
            if (!itemInfo.isIconLoaded) {
                activity.launch {
                    // load the icon off the main thread and show it once it is ready
                    val icon = withContext(Dispatchers.IO) { itemInfo.loadIcon() }
                    iconImage.setImageDrawable(icon)
                }
            }
            if (isEditable) {
                setOnClickListener { onRenameClicked() }
            }
        }

        val isFavorite = itemInfo is ShortcutInfo2

        // Only ShortcutInfo2 items show the info button; for others it is INVISIBLE, so it keeps
        // its space in the layout.
        infoButton.apply {
            visibility = if (isFavorite) View.VISIBLE else View.INVISIBLE
            if (isFavorite) {
                setOnClickListener { v: View ->
                    itemInfo.onPlace(
                        core,
                        viewPadding(v),
                        AnimationHelper.instance.makeScaleUpOptions(v)
                    )
                }
            }
        }

        // Recomputes the content's y whenever its layout changes, since the offset depends on the
        // current contentLayout.height.
        contentLayout.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            val offset =
                core.metrics().computeHorizontalOffset(
                    model.size.y,
                    contentLayout.height
                )
            contentLayout.y = offset.toFloat()
        }

        headerEditText.apply {
            setText(itemInfo.label)

            // Non-editable items get a name field that can't be focused, so setUpListeners never
            // runs for them and no rename is saved.
            isClickable = isEditable
            isFocusable = isEditable

            setRawInputType(InputType.TYPE_CLASS_TEXT)
            // Losing focus, whether from the Done key or the restore button, turns the activity's
            // search mode off.
            onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    setUpListeners()
                } else {
                    activity.searchMode = false
                }
            }
        }
    }

    private fun setUpListeners() {
        // Focus can be gained many times; without this guard each focus would add another
        // TextWatcher and another lookup.
        if (listenersAttached) return
        listenersAttached = true

        headerEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                updateButtonState()
            }
        })

        headerEditText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                // Done clears focus instead of moving on, which ends editing through the focus
                // listener; returning true consumes the action.
                return if (actionId == EditorInfo.IME_ACTION_DONE) {
                    headerEditText.clearFocus()
                    true
                } else {
                    false
                }
            }

        })

        // Setting the text fires the watcher, so the buttons swap back once the text matches
        // originalName again.
        restoreButton.setOnClickListener {
            headerEditText.setText(originalName)
            headerEditText.clearFocus()
        }

        val info = model().itemInfo
        // Until this lookup finishes, originalName is empty, so any non-empty text counts as
        // changed; the updateButtonState call afterwards corrects the buttons. For example, text
        // "Mail" first shows restore, then hides it once the title resolves to "Mail".
        core().launch {
            originalName = withContext(Dispatchers.IO) {
                RenameItemInfoTask.resolveTitle(core(), info).orEmpty()
            }
            headerEditText.hint = originalName
            updateButtonState()
        }
    }

    private fun updateButtonState() {
        val newNameChanged = headerEditText.text.toString() != originalName
        // Only a flip of the changed state animates; further keystrokes with the same outcome
        // return here.
        if (nameChanged == newNameChanged) {
            return
        }
        nameChanged = newNameChanged
        // The buttons swap in sequence: the outgoing one fades over 250 ms and the incoming one
        // animates only in its end action. Clickability is switched at once, before the fade.
        if (nameChanged) {
            // Show restore button
            infoButton.isClickable = false
            restoreButton.isClickable = true
            infoButton.animate()
                .alpha(0f)
                .setDuration(250)
                .setInterpolator(AnimationHelper.instance.linearOutSlowInInterpolator)
                .withEndAction {
                    restoreButton.animate()
                        .setDuration(300)
                        .alpha(1f)
                        .rotation(0f)
                        .setInterpolator(AnimationHelper.instance.decelerateInterpolator)
                }
        } else {
            // Show info button
            infoButton.isClickable = true
            restoreButton.isClickable = false
            // The restore button spins to -360 as it fades; the next time it is shown it rotates
            // back to 0.
            restoreButton.animate()
                .setDuration(250)
                .alpha(0f)
                .rotation(-360f)
                .setInterpolator(AnimationHelper.instance.linearOutSlowInInterpolator)
                .withEndAction {
                    infoButton.animate()
                        .alpha(1f)
                        .setInterpolator(AnimationHelper.instance.decelerateInterpolator)
                }
        }
    }

    /**
     * Tapping the icon of an editable item logs the rename event and opens the icon pack chooser
     * for that item.
     */
    private fun onRenameClicked() {
        core().analytics.logEvent("details_rename")
        core().iconPack.editItem(core(), activity, itemInfo)
    }

    override fun onGlobalLayout() {
        super.onGlobalLayout()

        // Same offset as the layout listener, applied before the entry animation so it starts from
        // its final position.
        val offset = core().metrics().computeHorizontalOffset(model().size.y, contentLayout.height)
        contentLayout.y = offset.toFloat()

        // The dialog starts at 80% size and fully transparent, pivoting at its horizontal centre
        // and at model().size.y, and scaleIn grows it from there.
        dialogLayout()?.let {
            it.scaleX = 0.80f
            it.scaleY = 0.80f
            it.alpha = 0f
            it.pivotX = it.width / 2f
            it.pivotY = model().size.y.toFloat()
            AnimationHelper.instance.scaleIn(it)
        }
    }

    override fun saveAndDismiss() {
        // Only a field that was focused can hold an edit.
        if (listenersAttached) {
            var newName: String? = headerEditText.text.toString()
            val unchanged = newName == itemInfo.label
            if (!unchanged) {
                // An empty name, or one equal to the hint (the resolved original title), becomes
                // null for RenameItemInfoTask. For example, with label "Mail Pro" and original
                // title "Mail", pressing restore gives "Mail", which equals the hint, so null is
                // passed.
                if (newName!!.isEmpty() || newName == headerEditText.hint) {
                    newName = null
                }
                RenameItemInfoTask(core(), itemInfo, newName)
                core().analytics.logEvent("details_rename")
            }
        }
        dialogLayout()?.let {
            AnimationHelper.instance.fadeOutAndShrink(it)
        }
        // The base dismissal waits for the exit animation to end, so the views stay in place while
        // they fade.
        exitAnimator().withEndAction {
            super.saveAndDismiss()
        }
    }

    override fun onBindItem(metrics: FavoritesLayoutMetrics) {
        super.onBindItem(metrics)

        (contentLayout as MaxLayout).maxHeight = core().metrics().getCellMaxWidth()
        contentLayout.y =
            core()
                .metrics()
                .computeHorizontalOffset(model().size.y, contentLayout.height)
                .toFloat()
        contentLayout.requestLayout()
    }

    /** A tile ran its action; the dialog closes, keeping a changed name. */
    fun onTileClicked() = dismiss()

    /**
     * Nothing extra is needed here; the rename is handled in saveAndDismiss.
     */
    override fun onDismissed() {}

}

/** Apps and shortcuts keep a label and an icon of their own, which the dialog lets the user change. */
private val ItemInfo2.isEditable: Boolean
    get() = this is ShortcutInfo2 || this is ShortcutItem

/** The item's icon is edited through the icon packs' chooser. */
private fun IconPackManager.editItem(appComponent: AppComponent, activity: HomeActivity, item: ItemInfo) =
    showIconPackDialog(appComponent, activity, item)

/** The app details dialog, as the icon loader names it. */
typealias AppDetailsDialog = DetailsDialog

/**
 * Suspends until the item's icon is loaded on the IO dispatcher, then sets it on iv back in the
 * caller's context.
 */
suspend fun AppDetailsDialog.loadImage(
    iv: ImageView,
    activity: HomeActivity,
    small: Boolean
) {
    val drawable = withContext(Dispatchers.IO) {
        itemInfo.loadIcon()
    }
    iv.setImageDrawable(drawable as Drawable)
}

/*
 * Drives a popup panel of actions for one item, placed near the point where it was opened, with a
 * reply box when that item has a notification attached. The panel follows the actions manager's
 * busy LiveData. When busy turns true, setPanelVisible fills the header, the list adapter and a
 * swipe helper, and leaves the dialog invisible. The dialog's next layout pass then runs
 * onLayoutChange, which places it next to the anchor and reveals it with a circular animation, or
 * slides it on later passes. When busy turns false, the panel fades out and drops its adapter and
 * swipe helper. Reply text is saved to the manager when the box hides and restored when it shows;
 * release undoes the observer and metrics listener registered at construction.
 */
package unnamed

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.icon.IconPackReader
import dralalio.launcher.imported.ElasticDragDismissFrameLayout
import dralalio.launcher.ui.MaxLayout
import dralalio.launcher.util.AnimationHelper
import dralalio.launcher.util.AnimationListenerAdapter
import dralalio.launcher.util.DismissView
import dralalio.launcher.util.FavoritesLayoutMetrics
import dralalio.launcher.util.ViewHelper
import dralalio.launcher.util.getDimensionSize
import dralalio.launcher.util.resolveAttributeData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt

/**
 * Acts as its own TextWatcher, which is attached to the reply box only while that box is visible,
 * and as the dialog's layout listener, attached only while the panel is shown.
 */
@SuppressLint("ClickableViewAccessibility")
class NotificationReplyPanel(private val appComponent: AppComponent, view: View)
    : FavoritesLayoutMetrics.OnLayoutChangedListener, View.OnLayoutChangeListener, TextWatcher {

    private val actionsManager: ActionsManager = appComponent.themeManager
    private var touchHelper: ItemTouchHelper? = null
    private val actionRoot: View = view.findViewById(R.id.action_root_view)
    /**
     * True while the circular reveal runs, so layout changes during it move the dialog at once
     * instead of starting a second animation.
     */
    private var isShowAnimating = false
    /**
     * Set on the first layout pass after showing and cleared on hide; it picks between revealing
     * the dialog and only moving it.
     */
    private var isPanelShown = false
    private var swipeObserver: ItemTouchHelper.Callback? = null
    private val elasticLayout: ElasticDragDismissFrameLayout = actionRoot.findViewById(R.id.elastic_drag_layout)

    private val headerTextView: TextView = actionRoot.findViewById(R.id.header_text_view)
    private val recyclerView: RecyclerView = actionRoot.findViewById(R.id.recycler_view)
    private val dialog: MaxLayout = actionRoot.findViewById(R.id.dialog)
    private val editView: View = actionRoot.findViewById(R.id.edit_view)

    private val clearAllView: View = actionRoot.findViewById(R.id.clear_all_view)
    private val replyBox: View = actionRoot.findViewById(R.id.reply_box)

    private val replyGroup: View = actionRoot.findViewById(R.id.reply_group)
    private val sendButton: AppCompatImageView = actionRoot.findViewById(R.id.reply_button_send)
    private val replyEditText: EditText = actionRoot.findViewById(R.id.reply_edit_text)
    /**
     * Last applied reply box state, so repeated calls to updateReplyVisibility with the same
     * result change nothing.
     */
    private var isReplyVisible = false

    /**
     * A drag past the dismiss threshold closes the manager, which turns busy false and hides the
     * panel through busyObserver.
     */
    private val dismissListener = object : ElasticDragDismissFrameLayout.DragDismissListener {
        override fun onDrag(
            elasticOffsetX: Float, elasticOffsetY: Float, rawOffsetX: Float, rawOffsetY: Float) {}

        override fun onDismiss() {
            actionsManager.close()
            elasticLayout.setDragEnabled(false)
        }
    }

    override fun onLayoutChange(
        view: View,
        left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {

        // Runs only while busy; layout passes after the manager closes are ignored.
        if (actionsManager.busy.value == true) {
            actionRoot.visibility = View.VISIBLE

            val subAction = actionsManager.subAction ?: return
            val rowLocation = IntArray(2)

            val source = subAction.anchor
            // The anchor is in screen coordinates, so the root's own screen position is
            // subtracted. For example, an anchor at y=900 with the root at y=100 passes 800 along
            // with the dialog's height.
            actionRoot.getLocationOnScreen(rowLocation)
            val dialogY = appComponent.layoutMetrics.computeHorizontalOffset(
                source.y - rowLocation[1], dialog.height)

            // First pass after showing: the dialog is measured by now, so its height is known and
            // it can be placed before the reveal starts.
            if (!isPanelShown) {
                dialog.y = dialogY.toFloat()
                isPanelShown = true
                val animator = AnimationHelper.circularReveal(
                    actionRoot,
                    source.x - rowLocation[0],
                    source.y - rowLocation[1])
                animator.duration = 300
                animator.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animator: Animator) {
                        dialog.visibility = View.VISIBLE
                        isShowAnimating = true
                    }
                    override fun onAnimationCancel(animator: Animator) {}
                    override fun onAnimationRepeat(animator: Animator) {}
                    override fun onAnimationEnd(animator: Animator) {
                        isShowAnimating = false
                        if (subAction.isNotificationShown) {
                            replyEditText.requestFocus()
                        }
                    }
                })
                // The animator is started from a posted message instead of inside this layout
                // callback.
                Handler().post(AnimatorStarter(animator))
            } else {
                dialog.visibility = View.VISIBLE
                // Later passes only act when the computed Y differs from the current one, so an
                // unchanged layout does not restart an animation.
                if (dialogY.toFloat() != dialog.y) {
                    if (isShowAnimating) {
                        dialog.y = dialogY.toFloat()
                    } else {
                        dialog.animate().y(dialogY.toFloat()).setListener(object
                            : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                if (subAction.isNotificationShown) {
                                    replyEditText.requestFocus()
                                }
                            }
                        })
                    }
                }
            }
        }
    }

    /** The panel is shown while the actions manager is busy with an item, and hidden once it closes. */
    private val busyObserver = Observer<Boolean> { busy -> setPanelVisible(busy == true) }

    init {
        replyEditText.typeface = appComponent.getFonts().getTypeface()
        // observeForever delivers the current value right away if one is set, so the panel can be
        // shown during construction. The observer holds this panel until release removes it.
        actionsManager.busy.observeForever(busyObserver)

        appComponent.layoutMetrics.addListener(this, true)
        // Starts with the send button dimmed and disabled, because the box is empty.
        updateSendButton(false)
        initLayoutManager(recyclerView)
        actionRoot.findViewById<DismissView>(R.id.dismiss_view).clickWithoutMovementListener = {
            actionsManager.close()
        }
        elasticLayout.setDragListener(dismissListener)
        clearAllView.setOnClickListener { actionsManager.subAction?.clearAll() }
        // A tap on the item's name opens its details where the panel was opened, on the screen shown
        headerTextView.setOnClickListener {
            val subAction = actionsManager.subAction ?: return@setOnClickListener
            appComponent.gestures.post(DetailsModel(
                appComponent, subAction.action, appComponent.configLoader.screenType(), subAction.anchor))
            actionsManager.close()
        }
        // Returning true consumes the keyboard's send action; any other action returns false and
        // gets default handling.
        replyEditText.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                sendReply(replyEditText.text)
                true
            } else {
                false
            }
        }
        sendButton.setOnClickListener {
            sendReply(replyEditText.text)
        }
    }

    override fun afterTextChanged(s: Editable?) {}

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    /**
     * Fires only while the watcher is attached, which keeps the send button's tint and enabled
     * state in step with whether the box holds text.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        updateSendButton(s != null && s.isNotEmpty())
    }

    private fun updateSendButton(enabled: Boolean) {
        ViewHelper.setImageTint(sendButton, replyEditText.context.resolveAttributeData(
                if (enabled) R.attr.onBackgroundColor else R.attr.onBackgroundSecondaryColor))

        sendButton.isEnabled = enabled
    }

    private fun updateReplyVisibility(isReplyBoxVisible: Boolean) {
        val subAction = actionsManager.subAction ?: return
        // The box can only show when the current item has a notification to reply to, whatever the
        // caller asks for.
        val isVisible = isReplyBoxVisible && subAction.notification != null
        if (isVisible != isReplyVisible) {
            isReplyVisible = isVisible
            replyGroup.visibility = if (isReplyVisible) {
                View.VISIBLE
            } else {
                View.GONE
            }
            if (isReplyVisible) {
                val action = subAction.notification ?: return
                val query = action.query
                val remoteAction = action.action

                query.updateColors(replyBox.context)

                ViewHelper.setStroke(
                    replyBox,
                    appComponent.context.getDimensionSize(
                        R.dimen.notification_reply_edit_text_stroke_width).roundToInt(),
                    query.textColor)

                val pendingReply = actionsManager.pendingReply
                val pendingReplyText = pendingReply?.text ?: ""
                // The saved text is set before the watcher is attached, so the button state is set
                // explicitly on the next lines.
                replyEditText.setText(pendingReplyText)
                replyEditText.hint = remoteAction.title
                updateSendButton(pendingReplyText.isNotEmpty())
                // Focus and the soft keyboard are requested only when the item's notification is
                // shown.
                if (subAction.isNotificationShown) {
                    replyEditText.requestFocus()
                    val manager = appComponent.context.getSystemService(
                        Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                    if (manager != null) {
                        manager.toggleSoftInput(1, InputMethodManager.SHOW_IMPLICIT)
                        manager.showSoftInput(replyEditText, InputMethodManager.SHOW_IMPLICIT)
                    }
                }
                replyEditText.addTextChangedListener(this)
            } else {
                val manager = appComponent.context.getSystemService(
                    Context.INPUT_METHOD_SERVICE) as InputMethodManager?

                if (manager != null) {
                    manager.hideSoftInputFromWindow(replyEditText.windowToken, 0)
                }

                // Saves the unsent text to the manager before clearing, so the next show restores
                // it. The clear runs while the watcher is still attached, so it also disables the
                // send button.
                actionsManager.updateReplyText(replyEditText.text.toString())
                replyEditText.setText("")
                replyEditText.removeTextChangedListener(this)
            }
        }
    }

    fun setPanelVisible(visible: Boolean) {
        // Runs first in both directions, so hiding saves the reply text and hides the keyboard
        // before the fade begins.
        updateReplyVisibility(visible)
        if (visible) {
            val subAction = actionsManager.subAction
            // Busy with no item cannot be shown: the manager is closed, which triggers a hide, and
            // the case is logged.
            if (subAction == null) {
                actionsManager.close()
                ErrorReporter.logExceptionDetails(RuntimeException("subAction == null"))
                return
            }
            val data = subAction.action
            val kind = data.kind
            if (kind == 0 || kind == 2) {
                editView.visibility = View.VISIBLE
                // The listener is set again on every show, so it captures this item's data.
                // Non-pro users are sent to the upgrade flow instead.
                editView.setOnClickListener {
                    if (appComponent.billing.state.isPro) {
                        appComponent.launch {
                            // The icon lookup runs on Dispatchers.IO. The load, the error message
                            // and the close continue in the launching scope's context, and the
                            // manager is closed whether or not an icon was found.
                            val icon = withContext(Dispatchers.IO) {
                                appComponent.iconLoader().loadIcon(data)
                            }
                            if (icon != null) {
                                appComponent.configLoader.load(
                                    ReplyResultUpdate(appComponent, data, icon),
                                    false)
                            } else {
                                ErrorReporter.showUnknownError(appComponent.context)
                            }
                            actionsManager.close()
                        }
                    } else {
                        appComponent.activity.dispatch(ActionType.LAUNCH_PRO_UPGRADE)
                    }
                }
            } else {
                editView.visibility = View.GONE
            }

            actionRoot.visibility = View.VISIBLE
            headerTextView.text = data.name
            recyclerView.requestLayout()
            // Kept invisible but laid out, so onLayoutChange can measure it, place it and then
            // make it visible.
            dialog.visibility = View.INVISIBLE
            dialog.addOnLayoutChangeListener(this)
            recyclerView.adapter = subAction.adapter
            val callback = SwipeCallback(0, 0, subAction.adapter)
            val helper = ItemTouchHelper(callback)
            helper.attachToRecyclerView(recyclerView)
            // Kept so that hide or release can detach it from the list.
            touchHelper = helper
        } else {
            // The fade and cleanup run only if a reveal happened. Adapter, swipe helper and
            // recycled views are dropped once the fade ends, so the list stays filled while it
            // fades.
            if (isPanelShown) {
                val animation = AlphaAnimation(1f, 0f)
                animation.duration = 100
                actionRoot.startAnimation(animation)
                animation.setAnimationListener(object : AnimationListenerAdapter() {
                    override fun onAnimationEnd(animation: Animation) {
                        actionRoot.visibility = View.INVISIBLE
                        touchHelper?.attachToRecyclerView(null)
                        swipeObserver = null
                        touchHelper = null
                        recyclerView.adapter = null
                        recyclerView.recycledViewPool.clear()
                    }
                })
                animation.start()
            }
            // Reset so that the next show reveals the dialog again instead of only moving it.
            isPanelShown = false
            dialog.removeOnLayoutChangeListener(this)
        }
    }

    fun setClearAllVisible(visible: Boolean) {
        clearAllView.visibility = if (visible) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    private fun initLayoutManager(recyclerView: RecyclerView) {
        recyclerView.layoutManager = LinearLayoutManager(
            appComponent.context, RecyclerView.VERTICAL, false)
    }

    override fun onLayoutChanged(metrics: FavoritesLayoutMetrics) {
        // The dialog's max height follows the metrics' cell max width and is reapplied on every
        // metrics change.
        dialog.maxHeight = appComponent.layoutMetrics.getCellMaxWidth()
        dialog.requestLayout()
    }

    public fun setReplyText(text: CharSequence) {
        replyEditText.setText(text)
        // Puts the caret after the inserted text; for "On my way" it lands at index 9.
        replyEditText.setSelection(text.length)
    }

    /** A smart reply chip was tapped: its text goes into the reply box, see [setReplyText]. */
    fun insertSmartReply(text: CharSequence) = setReplyText(text)

    /**
     * Undoes the registrations made in init and closes the theme manager. The panel should not be
     * used afterwards.
     */
    fun release() {
        actionsManager.busy.removeObserver(busyObserver)
        appComponent.layoutMetrics.removeListener(this)
        appComponent.themeManager.close()
        touchHelper?.attachToRecyclerView(null)
        touchHelper = null
    }

    private fun sendReply(text: CharSequence?) {
        // Null or empty text sends nothing, which matches the send button being disabled when the
        // box is empty.
        if (text == null || text.isEmpty()) {
            return
        }

        actionsManager.subAction?.notification?.sendReply(appComponent, text)

        // Clears both the box and the manager's saved reply, so a later show does not bring back
        // text that was already sent.
        replyEditText.setText("")
        appComponent.themeManager.clearPendingReply()
    }
}

/** The screen that picks [item]'s custom icon from [icon], see [IconConfigUpdate]. */
@Suppress("FunctionName")
private fun ReplyResultUpdate(appComponent: AppComponent, item: ItemInfo2, icon: IconPackReader) =
    IconConfigUpdate(appComponent, icon, item)

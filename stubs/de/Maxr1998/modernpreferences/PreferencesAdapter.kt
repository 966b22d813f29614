// Stand-in for de.Maxr1998.modernpreferences.PreferencesAdapter (ModernAndroidPreferences, not served by
// Maven Central): shows the preferences of the current screen in a RecyclerView, opens sub-screens on
// click and goes back through them. Rows are built in code.
package de.Maxr1998.modernpreferences

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import unnamed.PreferenceScreenBuilders
import java.util.ArrayDeque

class PreferencesAdapter(root: PreferenceScreenBuilders? = null) :
    RecyclerView.Adapter<PreferencesAdapter.ViewHolder>() {

    /** The screens opened from the root, the current one last. */
    private val screenStack = ArrayDeque<PreferenceScreenBuilders>()

    /** Saved first visible position and offset per screen in the stack below the current one. */
    private val scrollStates = ArrayDeque<IntArray>()

    private var recyclerView: RecyclerView? = null

    var onScreenChangeListener: OnScreenChangeListener? = null

    val currentScreen: PreferenceScreenBuilders
        get() = screenStack.peekLast() ?: throw IllegalStateException("No root screen set")

    init {
        root?.let { setRootScreen(it) }
    }

    /** Sets [onScreenChangeListener]. */
    fun setListener(listener: OnScreenChangeListener?) {
        onScreenChangeListener = listener
    }

    /** Shows [root] as the root screen, like [setRootScreen]. */
    fun add(root: PreferenceScreenBuilders) {
        setRootScreen(root)
    }

    fun setRootScreen(root: PreferenceScreenBuilders) {
        screenStack.peekLast()?.listener = null
        screenStack.clear()
        scrollStates.clear()
        screenStack.addLast(root)
        root.listener = this
        notifyDataSetChanged()
        onScreenChangeListener?.onScreenChanged(root, false)
    }

    fun openScreen(screen: PreferenceScreenBuilders) {
        scrollStates.addLast(currentScrollState())
        currentScreen.listener = null
        screenStack.addLast(screen)
        screen.listener = this
        notifyDataSetChanged()
        recyclerView?.scrollToPosition(0)
        onScreenChangeListener?.onScreenChanged(screen, true)
    }

    fun isInSubScreen(): Boolean = screenStack.size > 1

    /** Goes back to the previous screen; false on the root screen. */
    fun goBack(): Boolean {
        if (!isInSubScreen()) return false
        screenStack.removeLast().listener = null
        val screen = currentScreen
        screen.listener = this
        notifyDataSetChanged()
        val state = scrollStates.pollLast()
        if (state != null) {
            (recyclerView?.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(state[0], state[1])
        }
        onScreenChangeListener?.onScreenChanged(screen, isInSubScreen())
        return true
    }

    /** Goes back like [goBack]. */
    fun navigateBack(): Boolean = goBack()

    /** Attaches to [view] and scrolls it back to where the current screen was left. */
    fun restoreAndObserveScrollPosition(view: RecyclerView) {
        // Unlike the library's method, nothing is scrolled or observed here: the view is only kept
        // and given a LinearLayoutManager when it has none, and saved positions come back only
        // through goBack.
        recyclerView = view
        if (view.layoutManager == null) {
            view.layoutManager = LinearLayoutManager(view.context)
        }
    }

    /** Like [restoreAndObserveScrollPosition]. */
    fun restoreScrollPosition(view: RecyclerView) {
        restoreAndObserveScrollPosition(view)
    }

    private fun currentScrollState(): IntArray {
        val manager = recyclerView?.layoutManager as? LinearLayoutManager ?: return intArrayOf(0, 0)
        val position = manager.findFirstVisibleItemPosition().coerceAtLeast(0)
        val offset = manager.findViewByPosition(position)?.top ?: 0
        return intArrayOf(position, offset)
    }

    override fun onAttachedToRecyclerView(view: RecyclerView) {
        restoreAndObserveScrollPosition(view)
    }

    override fun onDetachedFromRecyclerView(view: RecyclerView) {
        if (recyclerView === view) recyclerView = null
    }

    override fun getItemCount(): Int =
        if (screenStack.isEmpty()) 0 else currentScreen.getPreferenceCount()

    override fun getItemViewType(position: Int): Int = currentScreen.getPreferenceAt(position).viewType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(createRow(parent.context, viewType), viewType)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val preference = currentScreen.getPreferenceAt(position)
        val root = holder.root
        if (!preference.visible) {
            root.visibility = View.GONE
            root.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0)
            root.setOnClickListener(null)
            return
        }
        root.visibility = View.VISIBLE
        root.layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        preference.bindViews(holder)
        if (holder.viewType == TYPE_CATEGORY) {
            root.setOnClickListener(null)
            root.isClickable = false
        } else {
            root.setOnClickListener {
                if (preference is PreferenceScreenBuilders) {
                    if (preference.isEnabledWithDependency()) {
                        openScreen(preference)
                        preference.clickListener?.onClick(preference, holder)
                    }
                } else {
                    preference.performClick(holder)
                }
            }
        }
    }

    private fun createRow(context: Context, viewType: Int): View {
        val density = context.resources.displayMetrics.density
        fun dp(value: Int) = (value * density).toInt()

        if (viewType == TYPE_CATEGORY) {
            val title = TextView(context).apply {
                id = R_TITLE
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                setTextColor(resolveColor(context, android.R.attr.colorAccent))
                setPadding(dp(72), dp(24), dp(16), dp(8))
            }
            return title
        }

        val row = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            minimumHeight = dp(64)
            setPadding(dp(16), dp(8), dp(16), dp(8))
            val outValue = TypedValue()
            if (context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)) {
                setBackgroundResource(outValue.resourceId)
            }
        }
        val icon = ImageView(context).apply { id = R_ICON }
        row.addView(icon, LinearLayout.LayoutParams(dp(24), dp(24)).apply { marginEnd = dp(32) })

        val texts = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val titleLine = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
        }
        titleLine.addView(TextView(context).apply {
            id = R_TITLE
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        })
        titleLine.addView(TextView(context).apply {
            id = R_BADGE
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            setTextColor(resolveColor(context, android.R.attr.colorAccent))
            setPadding(dp(8), 0, 0, 0)
        })
        texts.addView(titleLine)
        texts.addView(TextView(context).apply {
            id = R_SUMMARY
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            alpha = 0.7f
        })
        if (viewType == TYPE_SEEK_BAR) {
            texts.addView(SeekBar(context).apply { id = R_WIDGET })
        }
        if (viewType == TYPE_IMAGE) {
            texts.addView(ImageView(context).apply {
                id = R_WIDGET
                adjustViewBounds = true
            })
        }
        row.addView(texts, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))

        val widgetFrame = FrameLayout(context).apply { id = R_WIDGET_FRAME }
        row.addView(widgetFrame, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        ))
        if (viewType == TYPE_TWO_STATE) {
            widgetFrame.addView(android.widget.Switch(context).apply {
                id = R_WIDGET
                isClickable = false
                isFocusable = false
            })
        }
        return row
    }

    private fun resolveColor(context: Context, attr: Int): Int {
        val value = TypedValue()
        context.theme.resolveAttribute(attr, value, true)
        return value.data
    }

    class ViewHolder internal constructor(val root: View, internal val viewType: Int) :
        RecyclerView.ViewHolder(root) {
        val icon: ImageView? = root.findViewById(R_ICON)
        val title: TextView? = root.findViewById(R_TITLE)
        val summary: TextView? = root.findViewById(R_SUMMARY)
        val badge: TextView? = root.findViewById(R_BADGE)
        val widgetFrame: ViewGroup? = root.findViewById(R_WIDGET_FRAME)
        val widget: View? = root.findViewById(R_WIDGET)

        /** The row view, like [root]. */
        val view: View get() = root

        internal fun setEnabledState(enabled: Boolean) {
            root.alpha = if (enabled) 1f else 0.5f
            setEnabledRecursive(root, enabled)
        }

        private fun setEnabledRecursive(view: View, enabled: Boolean) {
            view.isEnabled = enabled
            if (view is ViewGroup) {
                for (i in 0 until view.childCount) setEnabledRecursive(view.getChildAt(i), enabled)
            }
        }
    }

    fun interface OnScreenChangeListener {
        fun onScreenChanged(screen: PreferenceScreenBuilders, subScreen: Boolean)
    }

    companion object {
        internal const val TYPE_DEFAULT = 0
        internal const val TYPE_CATEGORY = 1
        internal const val TYPE_TWO_STATE = 2
        internal const val TYPE_SEEK_BAR = 3
        internal const val TYPE_IMAGE = 4

        // View ids of the rows built in code
        private val R_ICON = View.generateViewId()
        private val R_TITLE = View.generateViewId()
        private val R_SUMMARY = View.generateViewId()
        private val R_BADGE = View.generateViewId()
        private val R_WIDGET_FRAME = View.generateViewId()
        private val R_WIDGET = View.generateViewId()
    }
}

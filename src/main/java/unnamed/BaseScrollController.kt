package unnamed

import dralalio.launcher.core.AppComponent
import dralalio.launcher.util.FavoritesLayoutMetrics

abstract class BaseScrollController protected constructor(
    core: AppComponent?,
    screenType: ScreenType?,
    sizes: Array<Int>?,
    section: Section?,
) : Section(core!!, screenType!!, sizes ?: emptyArray(), section) {
    abstract val isScrollBarVisible: Boolean

    /** Whether the list scrolls: the screen's content does. */
    protected open val isScrollEnabled: Boolean
        get() = isContentScrollable()

    /** Whether the list has nothing to show yet. */
    protected open val isCollapsed: Boolean
        get() = items.isEmpty()

    /** The position the list goes to when the screen is shown: its top. */
    protected open val scrollPosition: Int
        get() = 0

    /** Scrolls the home list; the screens ask for its top ([scrollPosition]), which the hub scrolls to. */
    private val scrollHost = object {
        fun scrollTo(position: Int) {
            if (position == 0) appComponent.scrollbar.scrollToTop()
        }
    }

    /** Stops the list where it is. */
    protected fun cancelScrollAnimation() = appComponent.scrollbar.cancelScroll()
    override fun applyItemDiff(
        bitmapInfoSet: List<out ItemInfo2>?,
        headerBitmapInfoSet: List<out ItemInfo2>?,
        labelInfoSet: List<out ItemInfo2>?,
    ) {
        updateScrollBar()
    }

    override fun onItemChanged(feedType: Int) = updateScrollBar()
    protected open fun refreshScrollState() {
        val scrollbar = core.scrollbar
        if (!isInitialized) cancelScrollAnimation()
        scrollbar.setCurrentSection(this, true)
        if (isScrollEnabled) {
            // The scroll jump and icon registration happen only when scrolling is enabled. The
            // section is still set on the scroll bar either way.
            if (!isInitialized) scrollHost.scrollTo(scrollPosition)
            core.iconLoader.register(this)
        }
    }

    fun updateScrollBar() {
        // && binds tighter than ||, so this runs once initialized, or when scrolling is enabled
        // and not collapsed, but only if the scroll bar is visible.
        if ((isInitialized || isScrollEnabled && !isCollapsed) && isScrollBarVisible) {
            refreshScrollState()
        }
    }

    public override fun onLayoutChanged() {
        if (!isInitialized) {
            // read only for the getter's side effects
            isScrollBarVisible
        }
        super.onLayoutChanged()
    }

    override fun onScrollEvent(metrics: FavoritesLayoutMetrics?) {
        // Super runs first, so the scroll bar refresh sees the updated metrics.
        super.onScrollEvent(metrics)
        updateScrollBar()
    }
}

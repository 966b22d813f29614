/*
 * Turns a container height and the latest window insets into pixel metrics for a favorites screen:
 * paddings, toolbar and action bar heights, widget sizes and clamped positions. updateWindowInsets
 * stores the insets, and updateLayout then derives the cached paddings from the height, the
 * theme's action bar size, resource dimensions and a saved top-padding fraction before notifying
 * registered listeners. The inset and height getters are computed on each read, but
 * cellAreaPadding, actionBarHeight and customTopPadding change only in updateLayout, so insets
 * should be stored before it runs. saveFavoritesTopPaddingPercentage writes the fraction that
 * updateLayout reads back.
 */
package dralalio.launcher.util

import android.appwidget.AppWidgetProviderInfo
import android.content.Context
import android.graphics.Point
import android.view.WindowInsets
import androidx.core.math.MathUtils
import dralalio.launcher.R
import dralalio.launcher.core.BootContext.AppDependencies
import kotlin.math.roundToInt

class FavoritesLayoutMetrics(deps: AppDependencies) {
    private val launcher = deps
    private val context = deps.context
    /**
     * Set only by updateLayout; every height-derived getter starts from this value.
     */
    var containerHeight: Int = 0
        private set
    /**
     * Publicly writable, but overwritten with the clamped saved fraction on each updateLayout.
     */
    var customTopPadding: Int = 0
    var layoutOffset: Int = 0
    private var bottomPadding: Int = 0
    var cellAreaPadding: Int = 0
        private set
    var actionBarHeight: Int = 0
        private set
    private var windowInsets: WindowInsets? = null
    private val listeners = mutableListOf<OnLayoutChangedListener>()
    val toolbarMarginVertical: Int =
        context.resources.getDimensionPixelSize(R.dimen.toolbar_box_margin_vertical)
    val density: Float = getDensity(context)

    init {
        getScaledDensity(context)
    }

    fun updateLayout(height: Int) {
        containerHeight = height
        // Order matters: cellAreaPadding is floored at actionBarHeight, and
        // computeFavoritesTopPadding reads cellAreaPadding, so each value must be ready before the
        // next line uses it.
        actionBarHeight = getActionBarSize()
        // Example at density 2.75 with availableHeight 2200: (2200 - 1375 + 440) / 2 = 632.5,
        // which rounds to 633.
        cellAreaPadding = computeCellAreaPadding()
        bottomPadding = getBottomPaddingPx()
        // The saved preference is a fraction of the default top padding, with 1 meaning unchanged.
        // For example, 0.5 of a 300px default gives 150 before clamping.
        customTopPadding = clampCustomTopPadding(
            (computeFavoritesTopPadding()
                    * launcher.preferences.getFloat(
                "dralalio.launcher.key.FAVORITES_TOP_PADDING_PERCENTAGE",
                1f
            ))
                .roundToInt()
        )
        // Iterates over a copy, so a listener may add or remove listeners from inside its
        // callback.
        for (listener in listeners.toList()) {
            listener.onLayoutChanged(this)
        }
    }

    /**
     * Example: availableHeight 2000 and actionBarHeight 150 give a range of 925..1850. A
     * scrollbarY of 3 with a 100px section gives 300, which clamps up to 925.
     */
    fun clampScrollbarPosition(scrollbarY: Int): Int {
        val maxPosition = (availableHeight - actionBarHeight).coerceAtLeast(0)
        val minPosition = (maxPosition / 2f).toInt()
        val targetPosition =
            (scrollbarY * context.resources.getDimension(R.dimen.scrollbar_section_size)).toInt()
        return MathUtils.clamp(targetPosition, minPosition, maxPosition)
    }

    /**
     * Example: scaledCellAreaPadding 330, containerHeight 2400, bottomPadding 100 and maxScrollY
     * 1000 give 815. With y 500 and minScrollY 1500, 815 + 1000 exceeds 1500, so the result is
     * max(500, 500) = 500.
     */
    fun clampCenteredOffset(y: Int, minScrollY: Int, maxScrollY: Int): Int {
        val scaledCellArea = (scaledCellAreaPadding + (containerHeight - bottomPadding - maxScrollY)) / 2
        val centered = scaledCellArea.coerceAtLeast(y)
        return if (centered + maxScrollY > minScrollY) y.coerceAtLeast(minScrollY -
                maxScrollY) else centered
    }

    fun clampCustomTopPadding(desiredPadding: Int): Int {
        val minPadding = context.resources
            .getDimensionPixelSize(R.dimen.favorites_custom_top_padding_min)
            .coerceAtLeast(gestureTopInset)
        val maxPadding = context.resources
            .getDimensionPixelSize(R.dimen.favorites_custom_top_padding_max)
            .coerceAtMost(containerHeight - maxBottomInset)
            .coerceAtLeast(minPadding)
        return MathUtils.clamp(desiredPadding, minPadding, maxPadding)
    }

    // Half of the height left beyond 500dp plus a fifth of the available height, at least the action bar height
    private fun computeCellAreaPadding(): Int =
        ((availableHeight - 500 * density + availableHeight * 0.2f) / 2f)
            .roundToInt()
            .coerceAtLeast(actionBarHeight)

    private fun getBottomPaddingPx() =
        context.resources.getDimensionPixelSize(R.dimen.bottom_padding)

    /**
     * Reads the theme again instead of the cached actionBarHeight, so it gives a value even before
     * updateLayout has run.
     */
    fun getToolbarTotalHeight() = (getActionBarSize() +
            context.resources.getDimension(R.dimen.toolbar_padding_size).toInt())

    private fun getActionBarSize(): Int {
        // Falls back to 0 if the theme has no action bar size; the TypedArray is recycled after
        // the read.
        val attrs = context.theme.obtainStyledAttributes(intArrayOf(android.R.attr.actionBarSize))
        val actionBarSize = attrs.getDimension(0, 0f).toInt()
        attrs.recycle()
        return actionBarSize
    }

    /**
     * Returns whether the stored insets were replaced. The first call always returns true, because
     * the stored value starts as null. Without comparesFullInsets, only the top and bottom system
     * window insets are compared.
     */
    fun updateWindowInsets(insets: WindowInsets) = if (SdkChecks.comparesFullInsets) {
        if (insets != windowInsets) {
            windowInsets = insets
            true
        } else false
    } else {
        if (insets.systemWindowInsetTop != windowInsets?.systemWindowInsetTop
            || insets.systemWindowInsetBottom != windowInsets?.systemWindowInsetBottom
        ) {
            windowInsets = insets
            true
        } else false
    }

    val topWindowInset get() = windowInsets?.systemWindowInsetTop ?: 0
    val bottomWindowInset get() = windowInsets?.systemWindowInsetBottom ?: 0
    /**
     * Reads 0 both when no insets are stored and when hasGestureInsets is false.
     */
    val gestureTopInset: Int
        get() = if (SdkChecks.hasGestureInsets) {
            windowInsets?.systemGestureInsets?.top ?: 0
        } else {
            0
        }
    val gestureBottomInset: Int
        get() = if (SdkChecks.hasGestureInsets) {
            windowInsets?.systemGestureInsets?.bottom ?: 0
        } else {
            0
        }
    val maxBottomInset get() = maxOf(bottomWindowInset, gestureBottomInset)

    private val favoritesAvailableHeight get() = availableHeight - actionBarHeight

    /**
     * Example: a height of 2400 with a 100px top inset and a 100px bottom inset gives 2200.
     */
    val availableHeight get() = containerHeight - topWindowInset - bottomWindowInset

    /**
     * Bounds cellAreaPadding by the resource minimum and maximum; this is the base that the saved
     * top-padding fraction multiplies.
     */
    fun computeFavoritesTopPadding(): Int {
        val minPadding = context.resources
            .getDimensionPixelSize(R.dimen.favorites_top_padding_min)
        val maxPadding = context.resources
            .getDimensionPixelSize(R.dimen.favorites_top_padding_max)
        return MathUtils.clamp(cellAreaPadding, minPadding, maxPadding)
    }

    fun getWidgetPaddingTotal(): Int =
        context.resources.getDimensionPixelSize(R.dimen.widget_padding) * 2

    /**
     * Example with a 100px virtual cell: a height of 150 becomes at least 200 (two cells), while a
     * height of 80 becomes at least the minimum initial height.
     */
    fun clampWidgetHeight(height: Int) = when {
        height > context.resources.getDimensionPixelSize(R.dimen.widget_virtual_cell_height) ->
            height.coerceAtLeast(
                context.resources.getDimensionPixelSize(R.dimen.widget_virtual_cell_height) * 2
            )

        else -> height.coerceAtLeast(
            context.resources.getDimensionPixelSize(R.dimen.widget_min_initial_height)
        )
    }

    /**
     * Truncates, so 633 gives 696.
     */
    val scaledCellAreaPadding: Int get() = (cellAreaPadding * 1.1f).toInt()

    // the top spacer of the widget preview list; the size a widget preview is rendered at
    val minItemHeight get() = cellAreaPadding
    fun widgetSizeOf(info: AppWidgetProviderInfo) = getWidgetSize(info)

    val toolbarBottom get() = actionBarHeight + topWindowInset

    /**
     * Keeps the favorites height below the action bar between 80dp and 500dp, converted to pixels.
     */
    fun getCellMaxWidth(): Int {
        return MathUtils.clamp(
            favoritesAvailableHeight,
            (80 * density).toInt(),
            (500 * density).toInt()
        )
    }

    /**
     * The same listener can be added twice, and it is then notified twice per update.
     */
    fun addListener(listener: OnLayoutChangedListener, initialInvoke: Boolean) {
        listeners.add(listener)
        if (initialInvoke) listener.onLayoutChanged(this)
    }

    fun removeListener(listener: OnLayoutChangedListener) {
        // Removes only one occurrence of a listener that was added more than once.
        listeners -= listener
    }

    fun saveFavoritesTopPaddingPercentage() {
        // This is the inverse of the multiplication in updateLayout, so the same custom padding
        // comes back after the layout is recomputed.
        val customTopPaddingPercentage = customTopPadding.toFloat() / computeFavoritesTopPadding()
        launcher.preferences.edit()
            .putFloat(
                "dralalio.launcher.key.FAVORITES_TOP_PADDING_PERCENTAGE",
                customTopPaddingPercentage
            )
            .apply()
    }

    /**
     * Multiplies both minimum sizes by density and truncates.
     */
    fun getWidgetSize(info: AppWidgetProviderInfo): Point {
        val scale = density
        return Point((info.minWidth * scale).toInt(), (info.minHeight * scale).toInt())
    }

    /** Where a dialog of [height] opened at [y] sits, kept below the toolbar and above the bottom inset. */
    fun clampY(y: Int, height: Int) = computeHorizontalOffset(y, height)

    /** The horizontal padding a widget keeps inside its cell, both sides together. */
    val workspaceInset: Int get() = getWidgetPaddingTotal()
    // a widget's size, and its height in virtual cells (both in dp)
    fun scaleDown(px: Int): Float = px / density
    /**
     * Example: a 220px cell at density 2.75 gives 80.
     */
    val unitSize: Float
        get() = context.resources.getDimension(R.dimen.widget_virtual_cell_height) / density

    /**
     * Centers a view of height view on center and keeps its top at or below minY. If the view
     * would run past the bottom inset, it is pushed up, but never above toolbarBottom. Example:
     * with toolbarBottom 200, topWindowInset 50 and cellAreaPadding 633, minY is 683. Center 700
     * with view 400 gives y = 500, which moves to 683, and 1083 fits.
     */
    fun computeHorizontalOffset(center: Int, view: Int): Int {
        val minIndicatorEnd = toolbarBottom
        val maxIndicatorEnd = containerHeightAboveWindowInset
        val minY = maxOf(toolbarBottom, topWindowInset + cellAreaPadding)
        val y = center - (view / 2f).toInt()
        val positionInCellArea =
            if (y < minY) maxOf(minIndicatorEnd, minOf(minY, center)) else y
        return if (positionInCellArea + view > maxIndicatorEnd) maxOf(
            minIndicatorEnd,
            maxIndicatorEnd - view
        ) else positionInCellArea
    }

    val containerHeightAboveWindowInset get() = containerHeight - bottomWindowInset

    interface OnLayoutChangedListener {
        fun onLayoutChanged(metrics: FavoritesLayoutMetrics)
    }

    companion object {
        fun getDensity(context: Context) = context.resources.displayMetrics.density
        fun getScaledDensity(context: Context) = context.resources.displayMetrics.scaledDensity
    }
}

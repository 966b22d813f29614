/*
 * Keeps one widget cell's stored settings and computes the pixel size of its host view. The
 * constructor binds a stored entity, and setProviderInfo then sets the resize floors from the
 * provider and the launcher's dimension limits. setProviderInfo must run before resizeWidget,
 * because resizeWidget's check fails while those floors are still zero. resizeWidget takes a
 * percentage of the container's width, subtracts margins and the workspace inset, and sets the
 * host view's pixel size. It also posts a density-scaled size update to the host view. The
 * sizeApplied flag makes resizeWidget do its work once, until setDefaultSize clears the flag or
 * the caller passes force.
 */
package unnamed

import android.appwidget.AppWidgetHostView
import android.appwidget.AppWidgetProviderInfo
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.core.CoreScope
import dralalio.launcher.savesystem.sql.PackedIntPair
import dralalio.launcher.scrollbar.ScrollbarState
import dralalio.launcher.sesame.IconBadgeDrawable
import dralalio.launcher.util.ComponentKey
import dralalio.launcher.util.PackageUserKey
import dralalio.launcher.util.SwitchCaseException
import dralalio.launcher.util.reportErrorWithContext
import kotlin.math.max
import kotlin.math.min

/** The widgets' manager of the graph this cell's scope is. */
private val CoreScope.widgetManager get() = (this as AppComponent).widgetManager

class WidgetCell(coreScope: CoreScope, entity: WidgetEntity) :
    ItemInfo2(
        coreScope, PackageUserKey(
            coreScope, entity.itemData, entity.launcher
        ), PackedIntPair(entity.spanX, 1)
    ) {
    val providerKey: ComponentKey = ComponentKey(utils, entity.component)
    var widgetId: Int = entity.widgetId
    var providerMinHeight: Int = 0
        private set

    private var flags: Int = 0
    /**
     * Share of the container width, in percent, that resizeWidget gives the widget.
     */
    private var sizePercent: Int = 0
    /**
     * Set by resizeWidget and cleared by setDefaultSize; while it is true, resizeWidget does
     * nothing unless forced.
     */
    private var sizeApplied: Boolean = false
    private var minResizeWidth: Int = 0
    private var minResizeHeight: Int = 0
    private var minHeight: Int = 0
    private var widthPx: Int = 0
    var heightPx: Int = 0
        private set
    private val density: Float
        get() = context.resources.displayMetrics.density

    /**
     * Also raises heightPx to at least the larger floor; with minResizeHeight 120 and minHeight
     * 200 the height becomes 200.
     */
    private fun setMinResizeHeight(value: Int) {
        minResizeHeight = value
        heightPx = max(minResizeHeight, minHeight)
    }

    var cellRow: Int = 0

    var marginMode: Int = 0

    fun hasFlag(flag: Int): Boolean {
        // True only when every bit of flag is set, so a flag of 0 always matches.
        return flags and flag == flag
    }

    fun hasNoFlags(): Boolean {
        return this.flags == 0
    }

    /**
     * Sets the height directly, without clamping, and marks the size as not yet applied so the
     * next resizeWidget call recomputes it.
     */
    fun setDefaultSize(height: Int) {
        minHeight = height
        this.heightPx = height
        this.sizeApplied = false
    }

    /**
     * Clamps to the range from minResizeHeight up to the launcher's maximum; with a minimum of
     * 100, a maximum of 400 and height 500, the result is 400.
     */
    fun clampResizeHeight(height: Int): Int {
        val lower = minResizeHeight
        val upper = context.resources.getDimensionPixelSize(R.dimen.widget_max_resize_height)
        if (upper < lower) {
            throw ArithmeticException("max ($upper) < min ($lower)")
        }
        return max(lower, min(height, upper))
    }

    fun clearFlags() {
        this.flags = 0
    }

    fun updateWidgetSize() {
        // Divides the pixel height by the screen density to get dp before passing it to the widget
        // host.
        val w = (heightPx / density).toInt()

        launcher.widgetManager.widgetHost.updateWidgetSize(widgetId, w)
    }

    override fun loadIcon(): Drawable {
        return context.getDrawable(R.drawable.ic_outline_widgets_24px)!!.let {
            IconBadgeDrawable(
                context,
                it,
                ContextCompat.getColor(context, android.R.color.white),
                ContextCompat.getColor(context, R.color.niagara_light_blue)
            )
        }
    }

    override fun needsRefresh(): Boolean {
        return false
    }

    override fun open(appComponent: AppComponent, view: View?, appItem: AppItem?, options: Bundle?) {
        throw UnsupportedOperationException()
    }

    var widgetIntent: Intent? = null

    init {
        // Property initializers run first, so widgetId already equals entity.widgetId and the
        // check in bindItem passes.
        bindItem(entity)
    }

    fun bindItem(entity: WidgetEntity) {
        // Rebinding to an entity with a different id throws IllegalArgumentException.
        require(entity.widgetId == widgetId) { "Widget id doesn't match" }

        sizePercent = entity.sizePercent
        // Scales the stored value by density into pixels; heightPx is left unchanged here.
        minHeight = (entity.minHeight * density).toInt()
        flags = entity.flags
        marginMode = entity.marginMode

        bind(
            entity.spanX,
            entity.group,
            entity.nextRefreshTime,
            null,
            0,
            ScrollbarState.DEFAULT,
            0,
            0
        )
    }

    fun setProviderInfo(info: AppWidgetProviderInfo) {
        val resources = context.resources
        // The width floor is whichever is larger, the provider's value or the launcher's minimum.
        minResizeWidth =
            max(info.minResizeWidth, resources.getDimensionPixelSize(R.dimen.widget_min_resize_width))

        // clamp the provider's resize height between the launcher's limits
        val lower = resources.getDimensionPixelSize(R.dimen.widget_min_resize_height)
        val requested = info.minResizeHeight
        val upper = resources.getDimensionPixelSize(R.dimen.widget_max_resize_height)
        if (upper < lower) {
            throw ArithmeticException("max ($upper) < min ($lower)")
        }
        // Updates heightPx through setMinResizeHeight.
        setMinResizeHeight(max(lower, min(requested, upper)))

        providerMinHeight = info.minHeight
    }

    fun setFlag(flag: Int, value: Boolean) {
        flags = if (value) {
            flags or flag
        } else {
            flags and flag.inv()
        }
    }

    fun resizeWidget(
        cellContainer: View,
        hostView: AppWidgetHostView,
        force: Boolean
    ) {
        // Runs on the first call, after a setDefaultSize, or when forced.
        if (!sizeApplied || force) {
            // A zero width usually means layout has not run yet; returning before sizeApplied is
            // set lets a later call try again.
            if (cellContainer.width <= 0) {
                val exception = RuntimeException(
                    "Root view width is zero. Aborting updating widget size"
                )

                reportErrorWithContext(exception)
                return
            }

            // Throws IllegalStateException if setProviderInfo has not set the resize floors or if
            // the height is zero.
            check(
                minResizeWidth > 0
                        && minResizeHeight > 0
                        && cellContainer.width > 0
                        && heightPx > 0
            ) {
                "At least one widget dimension is invalid (<= 0): containerWidth=${cellContainer.width}, minResizeWidth=$minResizeWidth, minResizeHeight=$minResizeHeight, height=$heightPx"
            }

            val params = cellContainer.layoutParams as ViewGroup.MarginLayoutParams

            // Adds the current margins back, so the new margins below replace the old ones instead
            // of adding to them.
            val fullContainerWidth = cellContainer.width + params.marginStart + params.marginEnd
            val res = context.resources
            // Mode 0 puts the tile margin on both sides and mode 1 uses none; any other value
            // throws.
            val margins: Pair<Int, Int> = when (marginMode) {
                0 -> {
                    val w = res.getDimensionPixelSize(R.dimen.tile_horizontalMargin)
                    w to w
                }
                1 -> {
                    0 to 0
                }
                else -> throw SwitchCaseException(marginMode)
            }

            params.marginStart = margins.first
            params.marginEnd = margins.second

            cellContainer.layoutParams = params

            val insets =
                margins.first + margins.second + launcher.layoutMetrics.workspaceInset

            // Example: width 1000 with old margins of 16 each gives 1032; new margins of 16 each
            // plus an inset of 24 give 56, so 976 remains.
            val containerWidth = fullContainerWidth - insets

            // Resizing
            val dividedWidth = sizePercent / 100f * containerWidth // x% from container width
            val expectedWidth = dividedWidth.toInt()

            val limitedWidth = min(containerWidth, minResizeWidth) // width limited by the container or minimum size set by the widget

            // Continuing the example at 50 percent: the expected width is 488, but a
            // minResizeWidth of 600 gives min(976, 600) = 600, so the width is 600.
            widthPx = max(expectedWidth, limitedWidth)

            val widthDp: Int = (widthPx / density).toInt()

            val heightDp: Int = (heightPx / density).toInt()

            // The update runs later on this thread's looper, after the layout params below have
            // been assigned.
            Handler().post(
                WidgetSizeUpdater(
                    hostView, widthDp, heightDp
                )
            )

            sizeApplied = true

            hostView.layoutParams = FrameLayout.LayoutParams(
                widthPx,
                heightPx
            )
        }
    }
}

/*
 * Wires a RecyclerView to an adapter, a drag-to-reorder touch helper, a scrollbar controller and
 * an overscroll touch listener. It switches between a grid layout and the home-screen layout.
 * Padding is recomputed from the mode and stored insets each time either changes. The init block
 * ends with setGridMode(false), so list mode, its layout manager and padding are in place after
 * construction. release undoes the adapter and touch-helper setup.
 */
package unnamed

import android.annotation.SuppressLint
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.scrollbar.HomeScreenLayoutManager
import dralalio.launcher.scrollbar.ScrollbarController
import dralalio.launcher.scrollbar.ScrollbarHandle
import dralalio.launcher.scrollbar.ScrollbarView
import dralalio.launcher.util.reportErrorWithContext

class DragController @SuppressLint("ClickableViewAccessibility") constructor(
  private val appComponent: AppComponent,
  private val recyclerView: RecyclerView,
  private val scrollbarView: ScrollbarView,
  scrollHandleView: ScrollbarHandle,
  private val toolbar: View
) {
  val scrollbarController: ScrollbarController
  private var topInset = 0
  private var bottomInset = 0
  private var isGrid = false
  private val touchHelper: ItemTouchHelper
  private val itemAnimator = DefaultItemAnimator()
  private val overscrollListener = OverscrollListener(appComponent, scrollbarView)

  init {
    scrollHandleView.scrollManager = appComponent.scrollbar
    scrollbarController = ScrollbarController(appComponent, scrollbarView, scrollHandleView, recyclerView, this)
    recyclerView.adapter = appComponent.configLoader.createAdapter()
    touchHelper = ItemTouchHelper(appComponent.configLoader.createDragCallback())
    touchHelper.attachToRecyclerView(recyclerView)
    // Maximum number of pooled views per view type
    recyclerView.recycledViewPool.apply {
      setMaxRecycledViews(0, 40)
      setMaxRecycledViews(10, 40)
      setMaxRecycledViews(2, 1)
      setMaxRecycledViews(18, 1)
      setMaxRecycledViews(6, 1)
      setMaxRecycledViews(12, 1)
      setMaxRecycledViews(14, 1)
    }
    recyclerView.setHasFixedSize(true)
    recyclerView.setOnTouchListener(overscrollListener)
    // Installs the same animator instance that endAnimations later stops.
    setItemAnimatorEnabled(true)
    recyclerView.edgeEffectFactory = scrollbarView.createEdgeEffectFactory()
    scrollbarView.scrollbar = scrollbarController
    // Must run last so the layout manager and padding exist before the view is used.
    setGridMode(false)
  }

  private fun updatePadding() {
    with(appComponent.context.resources) {
      val sidePadding = if (isGrid) getDimensionPixelOffset(R.dimen.toolbar_box_margin_horizontal) else 0
      // Grid mode adds side margins and places the top below the toolbar plus a margin, ignoring
      // topInset. List mode uses topInset with no side padding. The bottom always uses
      // bottomInset.
      val topPadding = if (isGrid) toolbar.bottom + getDimensionPixelOffset(R.dimen.mediumMargin) else topInset
      recyclerView.setPadding(sidePadding, topPadding, sidePadding, bottomInset)
    }
  }

  fun endAnimations() {
    itemAnimator.endAnimations()
  }

  fun setGridMode(isGrid: Boolean) {
    this.isGrid = isGrid
    recyclerView.layoutManager = if (isGrid)
      // Column count is the width divided by the column width, truncated, e.g. 1080 / 120 gives 9.
      // A width narrower than one column, or not yet laid out, still gets 1 column.
      GridLayoutManager(appComponent.context, (recyclerView.width / appComponent.context.resources.getDimension(R.dimen.icon_pack_grid_column_width)).toInt().coerceAtLeast(1))
    else
      HomeScreenLayoutManager(appComponent, scrollbarView, overscrollListener)
    // The scrollbar is shown only in list mode.
    scrollbarView.scrollbarEnabled = !isGrid
    updatePadding()
  }

  fun scrollToTop() {
    recyclerView.scrollToPosition(0)
  }

  /**
   * In grid mode the top inset is stored but has no effect until list mode is restored.
   */
  fun setInsets(top: Int, bottom: Int) {
    topInset = top
    bottomInset = bottom
    updatePadding()
  }

  fun setItemAnimatorEnabled(enabled: Boolean) {
    recyclerView.itemAnimator = if (enabled) itemAnimator else null
  }

  /**
   * A failure to start the drag is reported with the context instead of being thrown to the
   * caller.
   */
  fun startDrag(item: RecyclerView.ViewHolder) {
    try {
      touchHelper.startDrag(item)
    } catch (e: Exception) {
      e.reportErrorWithContext(appComponent.context)
    }
  }

  /**
   * This asks the RecyclerView's ancestors not to intercept the touch stream while disallow is
   * true.
   */
  fun requestDisallowIntercept(disallow: Boolean) {
    recyclerView.requestDisallowInterceptTouchEvent(disallow)
  }

  /** While the scrollbar is dragged, the list keeps the touches: see [requestDisallowIntercept]. */
  fun setInputLocked(locked: Boolean) = requestDisallowIntercept(locked)

  /**
   * This only clears what init attached; the touch listener, edge effect and layout manager stay
   * set.
   */
  fun release() {
    recyclerView.adapter = null
    touchHelper.attachToRecyclerView(null)
  }
}

/**
 * The list's scrollbar and drag controller; the Java [ScrollbarController] knows it as [DragController].
 */
typealias ListScrollbarController = DragController

/*
 * Vertical list layout that passes scroll distance the list cannot use to the scrollbar view as
 * overscroll and notifies a listener. leftoverScroll carries the unused remainder from one
 * scrollVerticallyBy call to the next. That remainder decides whether the next dy scrolls items or
 * only moves the overscroll.
 */
package dralalio.launcher.scrollbar

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.core.AppComponent
import unnamed.OverscrollListener

class HomeScreenLayoutManager(appComponent: AppComponent,
							  private val scrollbarView: ScrollbarView,
							  private val overscrollListener: OverscrollListener)
	: LinearLayoutManager(appComponent.context, LinearLayoutManager.VERTICAL, false) {

	private var leftoverScroll = 0

	override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
		// While the list is overscrolled against the last leftover, the scroll goes to the overscroll only
		return if (leftoverScroll != 0 && scrollbarView.overscroll != 0F &&
				(leftoverScroll >= 0 || !(scrollbarView.overscroll < 0F)) &&
				(leftoverScroll <= 0 || !(scrollbarView.overscroll >= 0F))) {
			scrollbarView.overscroll = dy.toFloat()
			// Scrolling by 0 still lets the layout run but reports nothing consumed;
			// leftoverScroll stays as it was.
			super.scrollVerticallyBy(0, recycler, state)
		} else {
			val scrolled = super.scrollVerticallyBy(dy, recycler, state)
			// For example, dy 30 with 12 consumed leaves 18, and the listener gets false.
			leftoverScroll = dy - scrolled
			if (leftoverScroll != 0) {
				overscrollListener.onOverscroll(leftoverScroll < 0)
				scrollbarView.overscroll = dy.toFloat()
			}
			scrolled
		}
	}

	override fun supportsPredictiveItemAnimations() = false
}

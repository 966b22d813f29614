package unnamed

import androidx.lifecycle.MutableLiveData
import dralalio.launcher.ui.HomeActivity

/**
 * The home screen's passing state: the dialog or screen to show over it, which the home activity
 * observes and builds through [DialogSource.createDialog], the dialog it shows, whether something
 * is loading, and whether an item is dragged or an animation runs.
 */
class Gestures {

    /** What the home activity should show next; it clears this once shown. */
    val dialog = MutableLiveData<DialogSource?>()

    val loading = MutableLiveData(false)

    /** The home activity while it lives. */
    var activity: HomeActivity? = null

    /** The dialog the home activity shows, if any. */
    var shown: BaseDialog<*>? = null

    private var dragging = false
    private var animating = false

    fun post(source: DialogSource) {
        dialog.value = source
    }

    /** Called by the home activity once it has built the dialog for the posted source. */
    fun consume() {
        dialog.value = null
    }

    fun isShowing() = shown != null

    fun dismiss() {
        shown?.dismiss()
    }

    fun setLoading(loading: Boolean) {
        this.loading.value = loading
    }

    fun isDragging() = dragging

    fun setDragging(dragging: Boolean) {
        this.dragging = dragging
    }

    fun isAnimating() = animating

    fun setAnimating(animating: Boolean) {
        this.animating = animating
    }

    /** Forgets a drag or animation left over from before the home screen was hidden. */
    fun reset() {
        dragging = false
        animating = false
    }

    // Names callers use for [post]
    fun handle(source: DialogSource) = post(source)
    fun setPresenter(presenter: DialogSource) = post(presenter)
}

/*
 * Holds a tile's icon image and header text views, and sizes the icon from the component's icon
 * config when the tile has an image. It also tracks one icon-loading coroutine job at a time.
 * setJob and the imageJob setter cancel the previous job before storing a new one. replaceIcon
 * cancels and clears the pending job, then shows the drawable. setIcon shows a drawable and
 * forgets the job without cancelling it. Most other members delegate to these methods.
 */
package unnamed

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.icon.applyIconSize
import kotlinx.coroutines.Job

open class BaseTileViewHolder(
    appComponent: AppComponent,
    callbacks: TileCallbacks,
    view: View,
    showBadge: Boolean = true,
    hasImage: Boolean = true,
) : TileAdapter.TileViewHolder(appComponent, callbacks, view, showBadge) {

    val iconView: ImageView = view.findViewById(R.id.icon_image_view)
    val headerView: TextView = view.findViewById(R.id.header_text_view)
    /**
     * The single job slot shared by every job setter and icon method below.
     */
    private var job: Job? = null

    init {
        if (hasImage) {
            appComponent.iconConfig.applyIconSize(iconView)
        }
    }

    /**
     * Cancelling first keeps at most one load running for this holder.
     */
    fun setJob(newJob: Job) {
        job?.cancel()
        job = newJob
    }

    /**
     * Returns true only for a non-null drawable, so callers can skip loading; null clears the
     * image and returns false.
     */
    fun replaceIcon(drawable: Drawable?): Boolean {
        job?.cancel()
        job = null
        iconView.setImageDrawable(drawable)
        return drawable != null
    }

    /**
     * Only drops the job reference; unlike replaceIcon it never cancels the job.
     */
    fun setIcon(drawable: Drawable?) {
        iconView.setImageDrawable(drawable)
        job = null
    }

    val iconImageView: ImageView get() = iconView

    val textView: TextView get() = headerView

    val titleView: TextView get() = headerView

    /** The job loading this holder's image, cancelled when another replaces it. */
    var imageJob: Job?
        get() = job
        set(value) {
            // Same cancel-then-store order as setJob.
            job?.cancel()
            job = value
        }

    fun setImage(drawable: Drawable?) = setIcon(drawable)

    fun setIconJob(newJob: Job) = setJob(newJob)

    fun setLoadJob(newJob: Job) = setJob(newJob)

    fun setPendingJob(newJob: Job) = setJob(newJob)

    fun bindDrawable(drawable: Drawable?): Boolean = replaceIcon(drawable)

    /** Shows [drawable] when it is loaded already; false when the icon must still be loaded. */
    fun isIconSet(drawable: Drawable?): Boolean = replaceIcon(drawable)

    fun setIconChecked(drawable: Drawable?): Boolean = replaceIcon(drawable)

    /**
     * The result includes the header's current text.
     */
    override fun toString(): String {
        return "DBTzwh6UfvUofmINboZ7amyu(${headerView.text})"
    }
}

/*
 * Builds the view holder for a media tile from tile_media_notification and binds its content text,
 * play, previous and next buttons. The constructor themes the icons, reuses the skip-next drawable
 * rotated 180 degrees for the previous button, and passes all three buttons with this holder to
 * the swipe listener. Artwork setters go through the base class's setIcon, and one of them fades
 * the image in. A main-looper handler and a self-reposting runnable make up a tick that fires on
 * whole seconds of uptime.
 */
package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.util.IconDrawable
import kotlinx.coroutines.Job

class MediaNotificationViewHolder(
    core: AppComponent,
    swipeListener: SwipeListener,
    parent: ViewGroup
) : TileAdapter.SwipeableViewHolder(
    core,
    swipeListener,
    LayoutInflater.from(parent.context).inflate(
        R.layout.tile_media_notification,
        parent,
        false
    ) /* itemView */,
    haveClicks = true,
    hasImage = false
) {

    private val context = itemView.context

    val contentTextView: TextView = itemView.findViewById(R.id.content_text_view)
    /**
     * The play and pause icons are each created and themed once per holder, at construction.
     */
    val playIcon = IconDrawable(context.getDrawable(R.drawable.ic_outline_play_circled_48dp)).apply { applyTheme(context) }
    val pauseIcon = IconDrawable(context.getDrawable(R.drawable.ic_outline_pause_circled_48dp)).apply { applyTheme(context) }

    val playButton: ImageView = itemView.findViewById(R.id.action_play)
    private val prevButton: ImageView = itemView.findViewById(R.id.action_skip_prev)
    private val nextButton: ImageView = itemView.findViewById(R.id.action_skip_next)

    /** The play / pause button's image. */
    val artworkView: ImageView get() = playButton

    /**
     * Once posted, this runnable calls scheduleNextTick, which posts it again, so the tick repeats
     * until its callbacks are removed from the handler.
     */
    private val updateRunnable = Runnable { scheduleNextTick() }

    /**
     * The handler is bound to the main looper, so ticks run on the UI thread whatever thread built
     * the holder.
     */
    private val handler = Handler(Looper.getMainLooper())

    override val isPlaybackControllable: Boolean
        get() = true


    private fun scheduleNextTick() {
        val uptime = SystemClock.uptimeMillis()
        // This rounds up to the next whole second of uptime: at 12345 ms, 12345 % 1000 = 345, so
        // next = 12345 + 655 = 13000; at exactly 13000, next = 14000, a full second later.
        val next = uptime + (1000L - uptime % 1000L)
        onTickEnded()
        // postAtTime is measured against uptimeMillis, which is why uptime is read from
        // SystemClock above.
        handler.postAtTime(updateRunnable, next)
    }

    private fun onTickEnded() {
        // Per-tick update hook; currently does nothing.
    }

    fun setArtwork(artwork: Drawable) = setIcon(artwork)

    /** Fades the new artwork in. */
    fun setArtworkAnimated(artwork: Drawable) {
        // The new drawable is set before alpha is reset, so the fade reveals the new artwork
        // rather than the old one.
        setIcon(artwork)
        iconView.alpha = 0f
        // ViewPropertyAnimator starts on its own at the next frame, so no start() call is needed.
        iconView.animate().alpha(1f).setDuration(200L)
    }

    /** [job] loads this holder's artwork; a newer one cancels it. */
    fun attachJob(job: Job) = setJob(job)

    override fun toString() = "AALuxRyLevE4U1sIb5RB{" + super.toString() + "}"

    init {
        val prevDrawable = IconDrawable(context.getDrawable(R.drawable.ic_outline_skip_next_24px))
        prevDrawable.applyTheme(context)
        // No separate previous icon is used; the skip-next drawable is turned 180 degrees to point
        // the other way.
        prevDrawable.rotate(180f)
        prevButton.setImageDrawable(prevDrawable)

        val nextDrawable = IconDrawable(context.getDrawable(R.drawable.ic_outline_skip_next_24px))
        nextDrawable.applyTheme(context)
        nextButton.setImageDrawable(nextDrawable)

        // All drawables are set before the buttons are handed to the listener together with this
        // holder.
        swipeListener.onTileClick(this, playButton)
        swipeListener.onTileClick(this, prevButton)
        swipeListener.onTileClick(this, nextButton)
    }

}

/** The media card's view holder: artwork, title and transport buttons. */
typealias MediaViewHolder = MediaNotificationViewHolder

/** Registers the holder's clickable views with the adapter. */
typealias SwipeListener = TileBinder

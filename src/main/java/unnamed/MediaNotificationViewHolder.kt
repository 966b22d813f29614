package unnamed

import android.content.Context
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
    touchInterceptEnabled = true,
    longTextWrap = false
) {

    private val context = itemView.context

    val contentTextView: TextView = itemView.findViewById(R.id.content_text_view)
    val playIcon = IconDrawable(context.getDrawable(R.drawable.ic_outline_play_circled_48dp)).apply { applyTheme(context) }
    val pauseIcon = IconDrawable(context.getDrawable(R.drawable.ic_outline_pause_circled_48dp)).apply { applyTheme(context) }

    val playButton: ImageView = itemView.findViewById(R.id.action_play)
    private val prevButton: ImageView = itemView.findViewById(R.id.action_skip_prev)
    private val nextButton: ImageView = itemView.findViewById(R.id.action_skip_next)

    private val updateRunnable = Runnable { scheduleNextTick() }

    private val handler = Handler(Looper.getMainLooper())

    override val isPlaybackControllable: Boolean
        get() = true


    private fun scheduleNextTick() {
        val uptime = SystemClock.uptimeMillis()
        val next = uptime + (1000L - uptime % 1000L)
        onTickEnded()
        handler.postAtTime(updateRunnable, next)
    }

    private fun onTickEnded() {
        // Per-tick update hook; currently does nothing.
    }

    override fun toString() = "AALuxRyLevE4U1sIb5RB{" + super.toString() + "}"

    init {
        val prevDrawable = IconDrawable(context.getDrawable(R.drawable.ic_outline_skip_next_24px))
        prevDrawable.applyTheme(context)
        prevDrawable.rotate(180f)
        prevButton.setImageDrawable(prevDrawable)

        val nextDrawable = IconDrawable(context.getDrawable(R.drawable.ic_outline_skip_next_24px))
        nextDrawable.applyTheme(context)
        nextButton.setImageDrawable(nextDrawable)

        swipeListener.attachTo(this, playButton)
        swipeListener.attachTo(this, prevButton)
        swipeListener.attachTo(this, nextButton)
    }

}

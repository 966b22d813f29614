/*
 * Shows one media session as a launcher tile. It mirrors the session's metadata and playback
 * state, binds title, subtitle, a play/pause icon and artwork into a MediaViewHolder, and turns
 * clicks into transport controls with spring animations. The constructor reads the current
 * metadata and state, then registers a controller callback and a colour-scheme observer; release()
 * undoes both. Metadata, entry and colour changes all end in applyPlayingState, which asks the
 * adapter to rebind this tile. Artwork comes first from the metadata bitmap, then from the entry's
 * large icon loaded on the IO dispatcher, then from a tinted default icon.
 */
package unnamed

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.MediaDescription
import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.PlaybackState
import android.view.View
import android.view.ViewConfiguration
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.notification.NotificationDotsController
import dralalio.launcher.notification.NotificationEntry
import dralalio.launcher.sesame.ScaledCenteredDrawable
import dralalio.launcher.util.LauncherUtil
import dralalio.launcher.util.ViewHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Observing the colour scheme lets a wallpaper colour change drop the tinted default artwork so it
 * is rebuilt.
 */
class MediaSessionCard(
    appComponent: AppComponent,
    pair: NotificationDotsController.ControllerEntryPair
) : AppItem(appComponent, 6), Layoutable, Observer<BitmapColorScheme> {

    private val mediaController: MediaController = pair.controller
    private val transportControls: MediaController.TransportControls = mediaController.transportControls

    private var sessionState: NotificationEntry = pair.entry
    private var description: MediaDescription? = null
    private var currentArtwork: Drawable? = null
    private var defaultArtwork: Drawable? = null
    private var cachedArtwork: Drawable? = null

    /**
     * Both offsets are negative multiples of the minimum fling velocity in pixels per second: five
     * times it for the skip slide, a twentieth of it for the play button's scale.
     */
    private val skipOffset = -ViewConfiguration.get(appComponent.context).scaledMinimumFlingVelocity * 5.0f
    private val smallSkipOffset = -ViewConfiguration.get(appComponent.context).scaledMinimumFlingVelocity * 0.05f

    /**
     * Rest position 1 returns the play button to full scale, and damping below 1 lets it overshoot
     * once.
     */
    private val primarySpring = SpringForce(1.0f).apply {
        dampingRatio = 0.6f
        stiffness = 400.0f
    }

    /**
     * Rest position 0 brings the tile's horizontal translation back after a skip.
     */
    private val secondarySpring = SpringForce(0.0f).apply {
        dampingRatio = 0.75f
        stiffness = 200.0f
    }

    private val sessionCallback = object : MediaController.Callback() {

        override fun onMetadataChanged(metadata: MediaMetadata?) {
            // Reads the controller's metadata, not the argument, then rebinds only the media part.
            description = mediaController.metadata?.description
            currentArtwork = loadBitmapArtwork(description)
            applyPlayingState(false)
        }

        override fun onPlaybackStateChanged(state: PlaybackState?) {
            state?.also {
                handlePlaybackState(it, true)
            }
        }
    }

    /**
     * Starts true, so a session with no playback state, or one first seen buffering, shows the
     * pause icon.
     */
    private var isPlaying: Boolean? = true
    /**
     * True while the entry has a large icon that has not been loaded yet.
     */
    private var artworkPending: Boolean = false
    private var artworkJob: Job? = null

    init {
        description = mediaController.metadata?.description
        currentArtwork = loadBitmapArtwork(description)
        mediaController.playbackState?.let {
            handlePlaybackState(it, false)
        }
        mediaController.registerCallback(sessionCallback)
        appComponent.radiantBitmap.colorScheme.addListener(this)
        // Decides whether applyArtwork must load the entry's large icon when metadata has no
        // bitmap.
        artworkPending = sessionState.hasLargeIcon()
    }

    /**
     * Built once and reused until onChanged clears it; the non-null assertions need the icon
     * resource and a current colour scheme value.
     */
    private fun loadDefaultArtwork(): Drawable {
        val existing = defaultArtwork
        if (existing != null) {
            return existing
        }
        val icon = context.getDrawable(R.drawable.ic_outline_music_note_24px)!!
        val colorScheme = appComponent.radiantBitmap.colorScheme.value!!
        val artwork = ScaledCenteredDrawable(
            icon,
            colorScheme.primaryTitleTextColor,
            colorScheme.primaryColor,
            0.5f
        )
        defaultArtwork = artwork
        return artwork
    }

    /**
     * Both registrations keep this card referenced: observeForever has no lifecycle, so nothing
     * removes them but this.
     */
    fun release() {
        mediaController.unregisterCallback(sessionCallback)
        appComponent.radiantBitmap.colorScheme.removeListener(this)
    }

    override fun getStatusIcon(): Int {
        return if (sessionState.hasMediaStyle()) 3 else 0
    }

    /**
     * Gives null when there is no description or no bitmap, which sends applyArtwork to the other
     * sources.
     */
    private fun loadBitmapArtwork(description: MediaDescription?): BitmapDrawable? {
        return description?.iconBitmap?.let { icon ->
            BitmapDrawable(context.resources, icon)
        }
    }

    /**
     * A metadata bitmap wins, so with one present only the entry is stored. Otherwise any running
     * load is cancelled; a new large icon rebinds to load it, while an entry without one drops an
     * older cached icon and rebinds to show the default.
     */
    fun setSessionState(entry: NotificationEntry) {
        entry.also {
            sessionState = it
            if (currentArtwork != null) {
                return
            }
            artworkJob?.cancel()
            artworkPending = it.hasLargeIcon()
            if (artworkPending) {
                applyPlayingState(false)
            } else if (cachedArtwork != null) {
                cachedArtwork = null
                applyPlayingState(false)
            }
        }
    }

    /**
     * resetPlaying true rebinds the whole tile, false only its media part.
     */
    private fun applyPlayingState(resetPlaying: Boolean) {
        host.adapter.onTileSelectionChanged(this, resetPlaying)
    }

    /**
     * Moving the tile first tries to cancel the notification; only when that returns false does
     * the normal move run.
     */
    override fun onTileMove(selectedIndex: Int, offset: Int) {
        if (!sessionState.cancelNotification(false)) {
            super.onTileMove(selectedIndex, offset)
        }
    }

    override fun onChanged(colorScheme: BitmapColorScheme) {
        defaultArtwork = null
        applyPlayingState(false)
    }

    /**
     * Rebinds only when the state flips and animate is set; init passes false, so the first state
     * is just stored.
     */
    private fun updatePlayState(playing: Boolean, animate: Boolean) {
        if (isPlaying != playing) {
            isPlaying = playing
            if (animate) {
                applyPlayingState(true)
            }
        }
    }

    private fun handlePlaybackState(playbackState: PlaybackState, animate: Boolean) {
        when (playbackState.state) {
            PlaybackState.STATE_BUFFERING -> {
                // Keep the current play state while buffering
            }
            PlaybackState.STATE_PLAYING -> {
                updatePlayState(true, animate)
            }
            else -> {
                updatePlayState(false, animate)
            }
        }
    }

    override fun getItemCount(): Int = 4

    override fun getPriority(): Int {
        return 0
    }

    /**
     * Example: no metadata bitmap and an entry with a large icon. The first bind starts a load;
     * when it ends the icon is cached and pending cleared, and later binds use cachedArtwork
     * directly.
     */
    private fun applyArtwork(viewHolder: MediaViewHolder) {
        currentArtwork?.also {
            viewHolder.setArtwork(it)
        } ?: run {
            if (!artworkPending) {
                viewHolder.setArtwork(cachedArtwork ?: loadDefaultArtwork())
                return
            }
            viewHolder.attachJob(appComponent.launch {
                // Captures the entry so a later setSessionState cannot change which entry this job
                // loads.
                val entry = sessionState
                val artwork = withContext(Dispatchers.IO) {
                    entry.loadLargeIcon()
                }
                // A cancelled job, such as one cancelled by setSessionState, leaves the cache and
                // holder untouched.
                if (isActive) {
                    cachedArtwork = artwork
                    artworkPending = false
                    artworkJob = null
                    // currentArtwork is checked again because metadata may have brought a bitmap
                    // during the load.
                    viewHolder.setArtworkAnimated(currentArtwork ?: cachedArtwork ?: loadDefaultArtwork())
                }
            }.also { artworkJob = it })
        }
    }

    override fun onBindContent(viewHolder: TileAdapter.TileViewHolder) {
        // Any other holder type makes require(false) throw IllegalArgumentException.
        val mediaViewHolder = viewHolder as? MediaViewHolder
            ?: return require(false)
        mediaViewHolder.titleView.text = description?.title
        mediaViewHolder.contentTextView.text = description?.subtitle
        // A null isPlaying counts as not playing and shows the play icon.
        mediaViewHolder.artworkView.setImageDrawable(
            if (isPlaying == true) mediaViewHolder.pauseIcon else mediaViewHolder.playIcon
        )
        applyArtwork(mediaViewHolder)
    }

    override fun onClick(viewHolder: TileAdapter.TileViewHolder, view: View) {
        when (view.id) {
            R.id.action_play -> {
                // The action follows the last known state; the icon changes only when the callback
                // reports the new state.
                if (isPlaying == true) {
                    transportControls.pause()
                } else {
                    transportControls.play()
                }

                // Both scale axes start at 1 with a small negative velocity, so the button dips
                // and springs back.
                SpringAnimation(view, DynamicAnimation.SCALE_X).apply {
                    setSpring(primarySpring)
                    setStartVelocity(smallSkipOffset)
                    setStartValue(1.0f)
                    start()
                }

                SpringAnimation(view, DynamicAnimation.SCALE_Y).apply {
                    setSpring(primarySpring)
                    setStartVelocity(smallSkipOffset)
                    setStartValue(1.0f)
                    start()
                }
            }
            R.id.action_skip_next -> skipTrack(true, viewHolder.itemView)
            R.id.action_skip_prev -> skipTrack(false, viewHolder.itemView)
            else -> handleDefaultClick(view)
        }
    }

    private fun handleDefaultClick(view: View) {
        when {
            // Stops at the first action that reports success: the entry's own content click, then
            // the session activity, then the app's launcher activity.
            sessionState.onContentClick(view) -> {
            }
            LauncherUtil.sendPendingIntent(context, mediaController.sessionActivity, null, view) -> {
            }
            else -> {
                // Fall back to launching the session's app
                LauncherUtil.startActivityFromView(
                    context,
                    Intent(Intent.ACTION_MAIN)
                        .addCategory(Intent.CATEGORY_LAUNCHER)
                        .setPackage(mediaController.packageName),
                    view
                )
            }
        }
    }

    private fun skipTrack(next: Boolean, view: View) {
        // In right-to-left layouts the buttons swap: next=true with isRtl gives skipToPrevious.
        val forwards = next xor ViewHelper.isRtl

        if (forwards) {
            transportControls.skipToNext()
        } else {
            transportControls.skipToPrevious()
        }

        SpringAnimation(view, DynamicAnimation.TRANSLATION_X).apply {
            setSpring(secondarySpring)
            // Forwards starts with the positive velocity (skipOffset is negative), so the tile
            // slides right, then springs back to 0.
            setStartVelocity(if (forwards) -skipOffset else skipOffset)
            setStartValue(0.0f)
            start()
        }
    }

    override fun toString(): String = "AALuxRyTfOAmfV0HaoVaam6CzuU"

    companion object
}

/** The colours of the wallpaper that the media row paints its default artwork in. */
typealias BitmapColorScheme = WallpaperColorScheme

/** The wallpaper's colours as they change. */
private val ColorAndWallpaperManager.colorScheme: LiveData<WallpaperColorScheme> get() = getThemeLiveData()

private fun <T> LiveData<T>.addListener(observer: Observer<T>) = observeForever(observer)

private fun <T> LiveData<T>.removeListener(observer: Observer<T>) = removeObserver(observer)

/** The media row changed: it is bound again, whole when [reset] (its play state), else its media part. */
private fun TileAdapter.onTileSelectionChanged(tile: AppItem, reset: Boolean) {
    // A tile that is not in the list gives -1 and nothing is rebound.
    val index = getTiles().indexOf(tile)
    if (index < 0) return
    // Payload 2 marks a partial rebind of the media part; without a payload the whole item binds
    // again.
    if (reset) notifyItemChanged(index) else notifyItemChanged(index, 2)
}

/*
 * Shows a post's vote options as radio buttons in a sibling layout and, once a vote exists, draws
 * one horizontal bar per option whose length is its count relative to the largest count.
 * bindVoteData must run first: it clears earlier state, builds the buttons, and either asks the
 * presenter for counts or builds the bar model from them. Choosing a button sends the vote through
 * the presenter, fades the buttons out and animates the bars' progress from 0 to 1, redrawing on
 * every frame. reset returns the view to hidden and empty.
 */
package dralalio.launcher.stream

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.transition.Fade
import android.transition.TransitionManager
import android.util.AttributeSet
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioButton
import androidx.core.content.ContextCompat
import androidx.core.math.MathUtils
import dralalio.launcher.R
import dralalio.launcher.backend.model.common.VoteOption

class VoteResultsView : View {
    /**
     * Maps generated radio button ids to their options; filled in bindVoteData and read when a
     * button is clicked.
     */
    private val optionsById = SparseArray<VoteOption>()
    /**
     * Resolved on first use, so by then the view must sit in a FrameLayout parent that also holds
     * the stream_vote_items layout.
     */
    private val voteItemsLazy = lazy {
        (parent as FrameLayout).findViewById<LinearLayout>(R.id.stream_vote_items)
    }
    private val voteItemsLayout by voteItemsLazy
    private val linePaint: Paint
    private var barModel = VoteBarModel()

    private var voteData: ClientPost? = null
    /** The presenter the chosen option is sent through, see [onVoteOptionSelected]. */
    private var presenter: StreamModel? = null


    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
            super(context, attrs, defStyleAttr) {
        linePaint = Paint().apply {
            color = ContextCompat.getColor(context, R.color.stream_line)
            isAntiAlias = true
            // A 24 dp stroke with round caps makes each bar a thick rounded line.
            strokeWidth = resources.displayMetrics.density * 24
            strokeCap = Paint.Cap.ROUND
        }
    }

    fun bindVoteData(post: ClientPost, presenter: StreamModel) {
        // Clearing first lets the same view be rebound to another post without keeping old buttons
        // or counts.
        reset()
        voteData = post
        this.presenter = presenter
        post.post.voteOptions?.forEach { voteOption ->
            val viewId = View.generateViewId()
            optionsById.put(viewId, voteOption)
            val stableId = voteOption.data.toString()
            RadioButton(context).apply {
                id = viewId
                text = stableId
                setOnClickListener(DelegatingClickListener(::onVoteOptionSelected))
                voteItemsLayout.addView(this, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        }
        // Without counts the bar model stays empty from reset, so no bars are drawn for this bind.
        if (null == post.voteCounts) {
            presenter.requestVotesForPost(post.post.id)
        } else {
            updateBarModel()
        }
        // A post already voted on shows its bars at full length at once, with no animation.
        if (post.voted) {
            voteItemsLayout.visibility = INVISIBLE
            visibility = VISIBLE
            barModel.progress = 1.0f
        }
    }

    fun reset() {
        visibility = GONE
        voteData = null
        barModel = VoteBarModel()
        optionsById.clear()
        voteItemsLayout.removeAllViews()
    }

    private fun updateBarModel() {
        voteData?.voteCounts?.let {
            val size = it.size()
            val scores = IntArray(size) { i -> it.valueAt(i) }
            // Counts are copied in key order and scaled by the largest, e.g. 3, 5, 2 give bars of
            // 0.6, 1.0 and 0.4 of the track.
            barModel = VoteBarModel(scores, scores.maxOrNull() ?: 0)
        }
    }

    override fun onDraw(canvas: Canvas) {
        // Each option gets a slot of equal height; bars are drawn at the slot centers
        val thickness = height.toFloat() / optionsById.size() / 2
        barModel.values.size.let { n ->
            for (i in 0..(n - 1)) {
                val scaledValue = barModel.getScaledValue(i)
                // E.g. height 300 with 3 options gives thickness 50 and bar centers at 50, 150 and
                // 250.
                val yCenter = (2 * i + 1) * thickness
                val margin = resources.displayMetrics.density * 16
                // Bars start 16 dp from the left edge and, at full scale, end 16 dp from the right
                // edge.
                canvas.drawLine(margin, yCenter, margin +
                        scaledValue * (width - 2 * margin), yCenter, linePaint)
            }
        }

    }

    private fun onVoteOptionSelected(view: View) {
        val option = optionsById[view.id]
        // the chosen option goes to the stream server
        voteData?.let {
            // Marking the post as voted makes a later bind show results instead of buttons.
            it.voted = true
            presenter?.sendVote(it.post.id, option.id)
        }
        TransitionManager.beginDelayedTransition(parent as ViewGroup, Fade())
        voteItemsLayout.visibility = INVISIBLE
        visibility = VISIBLE
        val animator = ValueAnimator.ofFloat(0.0f, 1.0f)
        // Each bar adds 600 ms, which leaves the staggered bars time to grow one after another.
        animator.duration = 600L * barModel.count
        animator.addUpdateListener {
            barModel.progress = animator.animatedValue as Float
            invalidate()
        }
        animator.startDelay = 250L
        animator.start()
    }

    private class VoteBarModel(
            val values: IntArray = IntArray(0),
            private val maxValue: Int = 0
    ) {
        var progress = 0.0f
        private val interpolator = AccelerateDecelerateInterpolator()
        val count get() = values.size

        fun getScaledValue(i: Int): Float {
            // With n bars, each bar's start is shifted by (n−2)/(n−1)² of progress per index and
            // its growth is sped up by n−1. For 3 bars at progress 0.5, bar 0 is full, bar 1 is
            // half grown and bar 2 has not started; at progress 1 all three are full.
            val stagger = (values.size - 1.0f)
            // Later bars start growing a bit later than earlier ones
            val staggeredProgress = progress - (stagger - 1) / (stagger * stagger) * i
            return (interpolator.getInterpolation(MathUtils.clamp(staggeredProgress *
                    stagger, 0.0f, 1.0f)) *
                    (if (maxValue == 0) 0.0f else values[i].toFloat() / maxValue))
        }

    }
}

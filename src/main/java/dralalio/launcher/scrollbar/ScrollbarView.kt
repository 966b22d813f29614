/*
 * Fades the top and bottom edges of its children, adds a spring-driven overscroll shift, and hosts
 * an optional ScrollbarController for touch and drawing. dispatchDraw renders the children into an
 * offscreen layer, then paints DST_IN gradient bands over that layer. The gradients are rebuilt
 * lazily, only when dirtyFlags marks them stale after a size, padding or band-size change.
 * Overscroll comes from setOverscroll during drags or from the edge effects given to a
 * RecyclerView, whose flings start overscrollSpring. drawChild turns that value into a damped
 * vertical translation on each frame.
 */
package dralalio.launcher.scrollbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.EdgeEffect
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import dralalio.launcher.R
import dralalio.launcher.util.getDimensionSize
import dralalio.launcher.util.ThemeAttrs

import kotlin.math.min

import unnamed.FloatProperty
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce

class ScrollbarView : FrameLayout {
    private var topPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var bottomPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var topBounds = Rect()
    private var bottomBounds = Rect()
    /**
     * Read from the theme in initialize; other code can read it, but only this class can change
     * it.
     */
    var textColorOnWallpaper = 0
        private set
    var textShadowColorOnWallpaper = 0
        private set
    var isOnWallpaperDark = false
        private set
    private var topVisible = false
    private var topEdgeSize = 200
    private var bottomVisible = false
    private var bottomEdgeSize = 200
    /**
     * Bitmask of SCROLLBAR_TOP_DIRTY and SCROLLBAR_BOTTOM_DIRTY; a set bit means that band's
     * bounds and shader must be rebuilt before the next masked draw.
     */
    private var dirtyFlags = 0
    private val maxOverscroll = context.getDimensionSize(R.dimen.scrollbar_max_overscroll)
    /**
     * Signed offset, kept within plus or minus maxOverscroll by setOverscroll; positive values
     * shift children down and negative values shift them up.
     */
    var overscroll = 0f

    /**
     * Gates only touch handling; draw still asks the scrollbar to paint when this is false.
     */
    var scrollbarEnabled = true

    var scrollbar: ScrollbarController? = null
    /**
     * Always springs back to zero; with damping 0.75 it can pass zero slightly before settling.
     */
    private val overscrollSpring = SpringAnimation(this, overscrollProperty, 0f).apply {
        spring = SpringForce(0f).apply {
            stiffness = 525f
            dampingRatio = 0.75f
        }
    }

    constructor(context: Context) : super(context) {
        initialize(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initialize(context)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(
        context, attrs, defStyleAttr
    ) {
        initialize(context)
    }

    private fun initialize(context: Context) {
        setWillNotDraw(false)

        textColorOnWallpaper = ThemeAttrs.getColor(context, R.attr.onWallpaperColor)
        textShadowColorOnWallpaper =
            ThemeAttrs.getColor(context, R.attr.shadowColorOnWallpaper)
        isOnWallpaperDark = ThemeAttrs.getBoolean(context, R.attr.isOnWallpaperDark)

        // Both bands start visible at 200 and are marked dirty, so the first masked draw builds
        // both gradients.
        topVisible = true
        bottomVisible = true

        topEdgeSize = 200
        if (topVisible && topEdgeSize > 0) {
            dirtyFlags = dirtyFlags or SCROLLBAR_TOP_DIRTY
        }

        bottomEdgeSize = 200
        if (bottomVisible && bottomEdgeSize > 0) {
            dirtyFlags = dirtyFlags or SCROLLBAR_BOTTOM_DIRTY
        }

        // DST_IN keeps the already-drawn children only where the band's gradient is opaque, so
        // transparent stops hide content and black stops leave it untouched.
        val paintMask = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        topPaint.xfermode = paintMask
        bottomPaint.xfermode = paintMask
    }

    private fun updateTopGradient() {
        val paddingTop = paddingTop
        val height = height - paddingTop - paddingBottom
        val top = paddingTop
        // The band is clamped to the content height; for example, height 1000 with 50 padding top
        // and bottom gives 900, so a 200 band spans y=50 to 250.
        val size = min(topEdgeSize, height)
        topBounds.set(paddingLeft, top, width - paddingRight, top + size)

        val x = topBounds.left.toFloat()
        topPaint.shader = LinearGradient(
            x,
            top.toFloat(),
            x,
            (top + size).toFloat(),
            topGradientColors,
            topGradientStops,
            Shader.TileMode.CLAMP
        )
    }

    private fun updateBottomGradient() {
        val paddingTop = paddingTop
        val height = height - paddingTop - paddingBottom
        val size = min(bottomEdgeSize, height)
        // With the same numbers the bottom band starts at 50 + 900 - 200 = 750 and ends at 950,
        // flush with the bottom padding.
        val top = paddingTop + height - size
        bottomBounds.set(paddingLeft, top, width - paddingRight, top + size)

        bottomPaint.shader = LinearGradient(
            bottomBounds.left.toFloat(),
            bottomBounds.top.toFloat(),
            bottomBounds.left.toFloat(),
            bottomBounds.bottom.toFloat(),
            bottomGradientColors,
            bottomGradientStops,
            Shader.TileMode.CLAMP
        )
    }

    protected override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The controller is told about every size change, including ones with unchanged
        // dimensions, before the bands are marked stale.
        scrollbar?.onSizeChanged(w, h, oldw, oldh)
        if (w != oldw || h != oldh) {
            dirtyFlags = dirtyFlags or (SCROLLBAR_TOP_DIRTY or SCROLLBAR_BOTTOM_DIRTY)
        }
    }

    protected override fun dispatchDraw(canvas: Canvas) {
        val width = width
        val height = height
        val drawScrollBar = topVisible || bottomVisible

        // When nothing would be faded, children draw directly and no offscreen layer is allocated.
        if (visibility != VISIBLE || width == 0 || height == 0 || !drawScrollBar) {
            super.dispatchDraw(canvas)
            return
        }

        if (dirtyFlags and SCROLLBAR_TOP_DIRTY == SCROLLBAR_TOP_DIRTY) {
            dirtyFlags = dirtyFlags and SCROLLBAR_TOP_DIRTY.inv()
            updateTopGradient()
        }
        if (dirtyFlags and SCROLLBAR_BOTTOM_DIRTY == SCROLLBAR_BOTTOM_DIRTY) {
            dirtyFlags = dirtyFlags and SCROLLBAR_BOTTOM_DIRTY.inv()
            updateBottomGradient()
        }

        // The layer isolates the children so that the DST_IN bands mask only them and not whatever
        // lies beneath this view.
        val layer =
            canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)

        super.dispatchDraw(canvas)

        if (topVisible && topEdgeSize > 0) {
            canvas.drawRect(topBounds, topPaint)
        }
        if (bottomVisible && bottomEdgeSize > 0) {
            canvas.drawRect(bottomBounds, bottomPaint)
        }

        canvas.restoreToCount(layer)
    }

    override fun draw(c: Canvas) {
        super.draw(c)
        // Runs after super.draw has already done dispatchDraw, so the scrollbar paints outside the
        // faded layer and stays fully visible.
        scrollbar?.draw(c)
    }

    // Shifts the children by a damped fraction of the current overscroll
    override fun drawChild(canvas: Canvas?, child: View, drawingTime: Long): Boolean {
        if (overscroll != 0f && canvas != null) {
            val save = canvas.save()
            // For ratios up to 1 the curve rises smoothly to 0.2 at ratio 1 and stays at 0.2
            // beyond it; for example, ratio 0.5 gives about (0.625 - 0.420) * 0.8 ≈ 0.164.
            val ratio = Math.abs(overscroll / maxOverscroll)

            val interpOut = if (ratio > 1f) 0.8f - 0.6f else {
                (ratio * 1.25f - Math.pow(ratio.toDouble(), 1.25).toFloat()) * 0.8f
            }


            // With maxOverscroll 100 and overscroll -50, this gives about -16.4, shifting the
            // child upward.
            val translateY = maxOverscroll * interpOut * Math.signum(overscroll)
            canvas.translate(0f, translateY)

            val r = super.drawChild(canvas, child, drawingTime)
            canvas.restoreToCount(save)
            return r
        }
        return super.drawChild(canvas, child, drawingTime)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (scrollbarEnabled) {
            val scrollbar = scrollbar
            if (scrollbar != null) {
                val x = ev.x
                // Touches near either scrollbar edge are claimed before the children see them;
                // without a controller nothing is intercepted, even when super would intercept.
                if (scrollbar.isNearEndEdge(x) || scrollbar.isNearStartEdge(x) ||
                    super.onInterceptTouchEvent(ev)
                ) {
                    return true
                }
            }
        }
        return false
    }


    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // A consumed event triggers a redraw so the controller's new state is painted.
        if (!scrollbarEnabled || !(scrollbar?.onTouchEvent(ev) == true)) return super.onTouchEvent(ev)
        invalidate()
        return true
    }

    fun createEdgeEffectFactory(): RecyclerView.EdgeEffectFactory {
        return ScrollbarEdgeEffectFactory()
    }

    /**
     * Supplies overscroll-aware effects only for the vertical directions; other directions fall
     * back to the RecyclerView default.
     */
    private inner class ScrollbarEdgeEffectFactory : RecyclerView.EdgeEffectFactory() {
        override fun createEdgeEffect(recyclerView: RecyclerView, direction: Int): EdgeEffect {
            return when (direction) {
                RecyclerView.EdgeEffectFactory.DIRECTION_TOP -> DirectionalEdgeEffect(
                    context,
                    1f
                )

                RecyclerView.EdgeEffectFactory.DIRECTION_BOTTOM -> DirectionalEdgeEffect(
                    context,
                    -1f
                )

                else -> super.createEdgeEffect(recyclerView, direction)
            }
        }
    }

    /**
     * Pulls and glow drawing are suppressed; only flings that hit an edge have an effect, starting
     * the spring with velocity signed by direction, positive at the top and negative at the
     * bottom.
     */
    private inner class DirectionalEdgeEffect(context: Context, private val direction: Float) :
        EdgeEffect(context) {
        override fun onPull(deltaDistance: Float, displacement: Float) {
            // ignore
        }

        override fun draw(canvas: Canvas): Boolean {
            return false
        }

        override fun onAbsorb(velocity: Int) {
            animateOverscroll(velocity * direction)
        }
    }

    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        // Invalidate the gradient if the top/bottom padding has changed
        if (paddingTop != top) {
            dirtyFlags = dirtyFlags or SCROLLBAR_TOP_DIRTY
        }
        if (paddingBottom != bottom) {
            dirtyFlags = dirtyFlags or SCROLLBAR_BOTTOM_DIRTY
        }
        super.setPadding(left, top, right, bottom)
    }

    fun setScrollbarSizes(topEdgeSize: Int, bottomEdgeSize: Int) {
        if (this.topEdgeSize != topEdgeSize) {
            this.topEdgeSize = topEdgeSize
            // A size of zero hides that band; the size must actually change for a new dirty bit to
            // be set.
            topVisible = topEdgeSize != 0
            dirtyFlags = dirtyFlags or SCROLLBAR_TOP_DIRTY
        }
        if (this.bottomEdgeSize != bottomEdgeSize) {
            this.bottomEdgeSize = bottomEdgeSize
            bottomVisible = bottomEdgeSize != 0
            dirtyFlags = dirtyFlags or SCROLLBAR_BOTTOM_DIRTY
        }

        // Also redraws if bits were left dirty by earlier changes that have not yet been drawn.
        if (dirtyFlags != 0) {
            invalidate()
        }
    }

    fun animateOverscroll(amount: Float) {
        // Skipped only when there is neither a velocity nor an offset to settle, so that a resting
        // view does not start the spring.
        if (!(amount == 0f && overscroll == 0f)) {
            overscrollSpring.setStartVelocity(amount)
            overscrollSpring.animateToFinalPosition(0f)
            // The start value is set after the final position so the animation begins from the
            // current offset, which may have been set by dragging.
            overscrollSpring.setStartValue(overscroll)
            overscrollSpring.start()
        }
    }

    fun setOverscroll(amount: Int) {
        // A drag delta is subtracted, so amount -30 from rest gives overscroll 30, after which the
        // value is clamped to the allowed range.
        overscroll -= amount.toFloat()
        overscroll = overscroll.coerceAtLeast(-maxOverscroll).coerceAtMost(maxOverscroll)
        invalidate()
    }

    companion object {
        fun defaultState(): SectionLabel = ScrollbarModel.defaultSpec

        private const val SCROLLBAR_TOP_DIRTY = 1
        private const val SCROLLBAR_BOTTOM_DIRTY = 1 shl 1
        /**
         * The top band runs from transparent at the edge, through partly opaque black at 66%, to
         * fully opaque black at its inner side; the bottom band mirrors this at 33%.
         */
        private val topGradientColors = intArrayOf(Color.TRANSPARENT, 0x5000_0000, Color.BLACK)
        private val topGradientStops = floatArrayOf(0f, 0.66f, 1f)
        private val bottomGradientColors = intArrayOf(Color.BLACK, 0x5000_0000, Color.TRANSPARENT)
        private val bottomGradientStops = floatArrayOf(0f, 0.33f, 1f)
        /**
         * Lets the spring read and write overscroll; each write also invalidates the view, so
         * drawChild applies the new translation.
         */
        private val overscrollProperty = object : FloatProperty<ScrollbarView>("value") {
            override fun get(view: ScrollbarView?): Float {
                return view!!.overscroll
            }

            override fun setValue(view: ScrollbarView?, value: Float) {
                view!!.overscroll = value
                view.invalidate()
            }
        }
    }
}

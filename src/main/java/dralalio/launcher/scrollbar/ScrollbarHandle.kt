/*
 * Round elevated handle that shows the current section of a scrolled list, either as centred text
 * or as a drawable built through scrollManager. setCurrentSection controls it: null hides it, and
 * the first non-null section shows it and fades it in. Every call redraws it, and setHandleColor
 * sets its tint and text colour.
 */
package dralalio.launcher.scrollbar

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.core.view.ViewCompat
import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.util.ViewHelper

class ScrollbarHandle @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
	: View(context, attrs, defStyleAttr) {

	/**
	 * Used only for non-text sections; while it is null those sections draw nothing.
	 */
	var scrollManager: ScrollManager? = null
	private var handleX: Float = 0F
	private var handleY: Float = 0F
	private var handleSize: Float = 0F
	private var currentSection: SectionLabel? = null
	private val textPaint = Paint().apply {
		isAntiAlias = true
		textSize = resources.getDimensionPixelSize(R.dimen.scrollbar_handle_text_size).toFloat()
		textAlign = Paint.Align.LEFT
		typeface = LauncherApplication.get(context).appPreferences.getTypeface()
	}
	private val textBounds = Rect()
	private val pressAnimator = ValueAnimator.ofFloat(0F, 1F)

	fun setHandleColor(color: Int, textColor: Int) {
		ViewHelper.setBackgroundTint(color, this)
		textPaint.color = textColor
		invalidate()
	}

	init {
		setBackgroundResource(R.drawable.circle_dark_white)
		visibility = INVISIBLE
		val elevation = resources.getDimensionPixelSize(R.dimen.scrollbar_handle_elevation).toFloat()
		val metrics = textPaint.fontMetrics
		// Icons are sized at 80% of the font's line height; for example, ascent -40 and descent 10
		// give 40.
		handleSize = (metrics.descent - metrics.ascent) * 0.8F
		pressAnimator.duration = resources.getInteger(R.integer.scrollbar_animation_time_press).toLong()
		// The animated fraction becomes alpha, so the handle fades from 0 to 1.
		pressAnimator.addUpdateListener { alpha = it.animatedFraction }
		ViewCompat.setElevation(this, elevation)
	}

	override fun hasOverlappingRendering() = false

	override fun onDraw(canvas: Canvas) {
		super.onDraw(canvas)
		currentSection?.let {
			// Sections of type 3 show their text, all others an icon
			if (it.type == 3) {
				val text = it.text as String
				// The clip bounds give the view's size before textBounds is reused for the text's
				// own box.
				canvas.getClipBounds(textBounds)
				val width = textBounds.width()
				val height = textBounds.height()
				textPaint.getTextBounds(text, 0, text.length, textBounds)
				val startX = width / 2F - textBounds.width() / 2F
				val yPos = height / 2F + textBounds.height() / 2F
				// Subtracting left and bottom centres the glyphs' real box instead of their
				// drawing origin.
				canvas.drawText(text, startX - textBounds.left, yPos - textBounds.bottom, textPaint)
			} else {
				scrollManager?.let { scrollManager ->
					val drawable = it.toDrawable(scrollManager)
					// The icon is centred horizontally but shifted one pixel left.
					handleX = (width - handleSize) / 2F - 1
					handleY = (height - handleSize) / 2F

					drawable.setBounds(handleX.toInt(), handleY.toInt(),
							(handleX + handleSize).toInt(), (handleY + handleSize).toInt())
					drawable.draw(canvas)
				}
			}
		}
	}

	fun setCurrentSection(drawable: SectionLabel?) {
		// This is a reference comparison, so passing the same section again only redraws.
		if (currentSection !== drawable) {
			if (drawable == null) {
				visibility = INVISIBLE
			} else if (currentSection == null) {
				visibility = View.VISIBLE
				pressAnimator.start()
			}
			currentSection = drawable
		}
		invalidate()
	}

	companion object
}

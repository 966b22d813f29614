/*
 * Draws one character centred over a coloured circle. Layout sets the text size from the width,
 * measures the character to place it horizontally, and uses the font's ascent and descent to
 * centre it vertically. Draw paints the circle, then the text at those coordinates.
 */
package dralalio.launcher.sesame

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect

class LetterDrawable(context: Context, text: Char, color: Int, background: Int) : CircleDrawable(context, background) {
    /** The first letter of [name]. */
    constructor(context: Context, name: String, color: Int, background: Int) : this(context, name.first(), color, background)

    private val label = text.toString()
    private val paint = Paint().apply {
        this.color = color
        this.isAntiAlias = true
    }
    private var baseline = 0f
    /**
     * This is the left x for drawText, which takes the start of the text rather than its centre.
     */
    private var centerX2 = 0f

    override fun layout(rect: Rect) {
        super.layout(rect)
        // The text size is two thirds of the width; for example, a width of 96 gives 64.
        paint.textSize = rect.width() * 0.6666667f
        centerX2 = getCenterX() - (paint.measureText(label) / 2.0f)
        // Ascent is negative, so half of descent plus ascent is the offset from the baseline to
        // the glyphs' middle. Subtracting it puts that middle on the centre.
        baseline = getCenterY() - (paint.descent() + paint.ascent()) / 2.0f
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        canvas.drawText(label, centerX2, baseline, paint)
    }
}

/** The letter icon, as the notification rows call it. */
typealias TextDrawable = LetterDrawable

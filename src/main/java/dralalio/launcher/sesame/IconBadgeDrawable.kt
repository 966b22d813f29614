/*
 * Draws a tinted icon centred over a coloured circle. The constructor tints the icon and copies
 * this drawable's visibility, state and level to it. Layout then fits the icon into a square
 * around the circle's centre, and draw paints the circle before the icon. Intrinsic and minimum
 * sizes come from the icon, not the circle.
 */
package dralalio.launcher.sesame

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable

open class IconBadgeDrawable(context: Context, private val icon: Drawable, iconTint: Int, background: Int) : CircleDrawable(context, background) {
    init {
        with(icon) {
            setTint(iconTint)
            setVisible(this@IconBadgeDrawable.isVisible, true)
            state = this@IconBadgeDrawable.state
            level = this@IconBadgeDrawable.level
        }
        invalidateSelf()
    }

    override fun layout(rect: Rect) {
        super.layout(rect)
        // This is half the side of the icon's square. A width of 110 gives 30, so the icon spans
        // 60 pixels centred on the circle; the edges are truncated by toInt.
        val length = rect.width() * 0.27272728f
        icon.setBounds((getCenterX() - length).toInt(), (getCenterY() - length).toInt(),
                (getCenterX() + length).toInt(), (getCenterY() + length).toInt())
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        icon.draw(canvas)
    }

    override fun getIntrinsicWidth() = icon.intrinsicWidth

    override fun getIntrinsicHeight() = icon.intrinsicHeight

    override fun getMinimumWidth() = icon.minimumWidth

    override fun getMinimumHeight() = icon.minimumHeight
}

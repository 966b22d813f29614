/*
 * Renders a drawable into one square bitmap of pack.saveCore.iconSize between icon-pack layers:
 * the background, then the drawable scaled by icon.scale and centred with a mask erased from it,
 * then the foreground. Layers are resolved once at construction. compose returns its input
 * unchanged when no layer resolves or the bitmap cannot be allocated.
 */
package dralalio.launcher.icon

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import dralalio.launcher.core.CoreScope

class IconComposer(private val icon: IconPackIcon, private val pack: CoreScope) {

    private val width = pack.saveCore.iconSize
    private val height = pack.saveCore.iconSize

    private val scale = icon.scale
    private val scaledWidth = width * scale
    private val scaledHeight = height * scale
    /**
     * Centring margin: with iconSize 192 and scale 0.75 the drawable is 144 wide and starts 24 in.
     */
    private val offsetX = (width - scaledWidth) / 2
    private val offsetY = (height - scaledHeight) / 2

    private val resources = icon.resources

    /**
     * Null when the name is null or not found; the background and foreground both span the whole
     * square.
     */
    private val background = loadDrawable(icon.resourcePackage)?.also { it.setBounds(0, 0, width, height) }
    private val foreground = loadDrawable(icon.iconPrefix)?.also { it.setBounds(0, 0, width, height) }
    private val mask = icon.fallbackIconName?.let { BitmapFactory.decodeResource(resources, getDrawableId(it)) }

    /**
     * Lets compose skip the bitmap allocation when the pack has nothing to add.
     */
    private val noLayers = background == null && mask == null && foreground == null

    fun compose(drawable: Drawable): Drawable {
        if (noLayers)
            return drawable
        val cacheIcon = try {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        } catch (oom: OutOfMemoryError) {
            // On memory shortage the plain drawable is shown instead.
            return drawable
        }
        val canvas = Canvas(cacheIcon)
        background?.draw(canvas)
        drawable.setBounds(offsetX.toInt(), offsetY.toInt(), (scaledWidth + offsetX).toInt(), (scaledHeight + offsetX).toInt())
        // The result already holds the scaled offset, so it is drawn over the full square; the
        // foreground follows so it sits above the masked icon.
        drawLayers(drawable, width, height).also {
            it.setBounds(0, 0, width, height)
            it.draw(canvas)
        }
        foreground?.draw(canvas)
        return BitmapIconDrawable(cacheIcon)
    }

    /** [compose] under the name the loader calls it by. */
    fun wrapDrawable(drawable: Drawable): Drawable = compose(drawable)

    private fun drawLayers(drawable: Drawable, width: Int, height: Int): Drawable {
        // A separate bitmap keeps DST_OUT from erasing the background already drawn on the outer
        // canvas.
        val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        (Canvas()).let {
            it.setBitmap(result)
            drawable.setBounds(offsetX.toInt(), offsetY.toInt(), (scaledWidth + offsetX).toInt(), (scaledHeight + offsetX).toInt())
            drawable.draw(it)
            mask?.let { mask ->
                // Cut the mask's opaque parts out of the icon
                val paint = Paint(Paint.ANTI_ALIAS_FLAG)
                paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
                // Stretched to the full square without filtering.
                it.drawBitmap(Bitmap.createScaledBitmap(mask, width, height, false), 0f, 0f, paint)
            }
        }
        return BitmapDrawable(pack.context.resources, result)
    }

    private fun getDrawableId(s: String) = resources.getIdentifier(s, "drawable", icon.packageName)

    /**
     * A null name or a missing resource yields null, which leaves that layer out.
     */
    private fun loadDrawable(s: String?) = s?.let {
        try {
            resources.getDrawable(getDrawableId(it), null)
        } catch (unresolved: Resources.NotFoundException) {
            null
        }
    }

}

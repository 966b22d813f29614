/*
 * Draws the launcher's search badge and name-letter drawables into 48 by 48 bitmaps and checks
 * their types and sizes.
 */
package dralalio.launcher.sesame

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import org.robolectric.RuntimeEnvironment
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SesameDrawablesTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun sesameDrawableIsTheSearchBadge() {
        val drawable = SesameDrawable(context)
        assertTrue(drawable is IconBadgeDrawable)
        assertTrue(drawable.intrinsicWidth > 0)
        drawable.setBounds(0, 0, 48, 48)
        // There is no assertion after drawing: the test passes as long as draw does not throw.
        drawable.draw(Canvas(Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)))
    }

    @Test
    fun textDrawableShowsTheFirstLetterOfAName() {
        val drawable = TextDrawable(context, "Anna", Color.WHITE, Color.BLACK)
        drawable.setBounds(0, 0, 48, 48)
        drawable.draw(Canvas(Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)))
        // The exact class is compared, so a subclass of LetterDrawable would fail.
        assertEquals(LetterDrawable::class.java, drawable.javaClass)
    }

    @Test
    fun smallCircleIsSmallerThanTheCircle() {
        val small = SmallCircleDrawable(context)
        // Compared as an exact float, so the scale must be exactly 0.3f.
        assertEquals(0.3f, small.radiusScale)
    }
}

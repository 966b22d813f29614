/*
 * Reports the bitmap's raw pixel size as its intrinsic size, with no density scaling.
 */
package dralalio.launcher.icon

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable

class BitmapIconDrawable(bitmap: Bitmap) : BitmapDrawable(null, bitmap) {
    override fun getIntrinsicHeight(): Int = bitmap.height
    override fun getIntrinsicWidth(): Int = bitmap.width
}

package dralalio.launcher.util

import android.graphics.Bitmap
import dralalio.launcher.icon.IconLoader
import dralalio.launcher.imported.ColorExtractor

class EncodedBitmap(bitmap: Bitmap) {
    val bitmapBytes: ByteArray? = IconLoader.encodeBitmap(bitmap)
    val bitmapSize: Int = if (bitmapBytes != null) ColorExtractor.findDominantColor(bitmap) else 0

    /** The encoded bytes, under the name the settings preview reads them by. */
    fun bytes() = bitmapBytes
}

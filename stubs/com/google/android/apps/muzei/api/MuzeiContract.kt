// Stand-in for com.google.android.apps.muzei.api.MuzeiContract (Muzei's API library, muzei-api, served
// only by Google's Maven repository): the part the wallpaper colours use. The current artwork is read
// from Muzei's content provider, as the library reads it.
package com.google.android.apps.muzei.api

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.FileNotFoundException

object MuzeiContract {
    /** The authority of Muzei's content provider. */
    const val AUTHORITY = "com.google.android.apps.muzei"

    private val BASE_CONTENT_URI: Uri = Uri.parse("content://$AUTHORITY")

    object Artwork {
        /** The current artwork; opened as a file, it is the artwork's image. */
        @JvmField
        val CONTENT_URI: Uri = BASE_CONTENT_URI.buildUpon().appendPath("artwork").build()

        /**
         * The image of the artwork Muzei shows now, or null when it cannot be decoded.
         *
         * @throws FileNotFoundException when Muzei is not installed or has no artwork yet
         */
        @JvmStatic
        @Throws(FileNotFoundException::class)
        fun getCurrentArtworkBitmap(context: Context): Bitmap? {
            val stream = context.contentResolver.openInputStream(CONTENT_URI)
                ?: throw FileNotFoundException("No artwork at $CONTENT_URI")
            return stream.use { BitmapFactory.decodeStream(it) }
        }
    }
}

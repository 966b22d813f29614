/*
 * Constructing the object takes the screenshot. The view is drawn into a bitmap on the calling
 * thread, then the PNG is written on the IO dispatcher within the app component's scope.
 */
package dralalio.launcher.util

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Environment
import android.view.View
import dralalio.launcher.core.AppComponent
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Draws [view] into a bitmap and writes it as a PNG into the app's pictures folder
 * (Android/data/<package>/files/Pictures), named by the current time.
 */
class ScreenshotSaver(appComponent: AppComponent, activity: Activity, view: View) {

    init {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // The view is drawn before the launch, so the image shows it as it is now rather than when
        // the background write runs.
        view.draw(Canvas(bitmap))
        val directory = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        appComponent.launch(Dispatchers.IO) {
            try {
                val file = File(directory, "screenshot_${System.currentTimeMillis()}.png")
                FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            } catch (e: Exception) {
                e.reportError()
            } finally {
                // Frees the bitmap whether or not the write succeeded.
                bitmap.recycle()
            }
        }
    }
}

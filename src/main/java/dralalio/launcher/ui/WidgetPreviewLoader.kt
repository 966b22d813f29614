/*
 * Builds a widget provider's preview drawable and label on the IO dispatcher through
 * PreviewLoader, then shows both in the given image and text views.
 */
package dralalio.launcher.ui

import android.appwidget.AppWidgetProviderInfo
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class WidgetPreviewLoader(
    internal val activity: AddItemActivity,
    internal val info: AppWidgetProviderInfo,
    internal val view: AppCompatImageView,
    internal val label: TextView
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The icon and label are built off the main thread, then shown here
        val result = withContext(Dispatchers.IO, PreviewLoader(activity, info))
        view.setImageDrawable(result.first)
        // The pair's second element is the label, set on the caller's context like the drawable
        // above, which must be the UI thread.
        label.setText(result.second)
    }
}

/*
 * Loads an app entry's icon on the IO dispatcher, then sets the drawable on an image view once
 * back in the invoking context.
 */
package dralalio.launcher.ui

import androidx.appcompat.widget.AppCompatImageView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.AppEntry

internal class WidgetIconLoader(
    private val item: AppEntry,
    private val view: AppCompatImageView
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val icon = withContext(Dispatchers.IO) {
            item.loadIcon(0)
        }
        // This runs after withContext resumes on the caller's dispatcher, so the caller must be on
        // the UI thread to touch the view.
        view.setImageDrawable(icon)
    }
}

/*
 * Produces the image and label shown for a widget pin request, running as a suspend block on a
 * coroutine scope.
 */
package dralalio.launcher.ui

import android.appwidget.AppWidgetProviderInfo
import android.graphics.drawable.Drawable
import dralalio.launcher.icon.BitmapDrawableBase
import dralalio.launcher.util.LauncherUtil
import kotlinx.coroutines.CoroutineScope

/** Loads the preview drawable and label of the widget being pinned. */
internal class PreviewLoader(
    private val context: AddItemActivity,
    private val providerInfo: AppWidgetProviderInfo
) : suspend (CoroutineScope) -> Pair<Drawable?, String> {

    override suspend fun invoke(scope: CoroutineScope): Pair<Drawable?, String> {
        // First choice is a bitmap rendered from the request's RemoteViews; this stays null when
        // there are no views or rendering yields no bitmap.
        var drawable: Drawable? = LauncherUtil.getRemoteViews(context.pinRequest)
            ?.let { remoteViews ->
                LauncherUtil.renderWidgetPreview(context.appComponent, context,
                    remoteViews, providerInfo, 0)
                    ?.let { bitmap -> BitmapDrawableBase(bitmap) }
            }

        // Falls back to the provider's preview image, then its icon; the drawable can still be
        // null if all three give nothing, while the label is loaded in every case.
        if (drawable == null) {
            drawable = providerInfo.loadPreviewImage(context, 0)
        }
        if (drawable == null) {
            drawable = providerInfo.loadIcon(context, 0)
        }
        val label = providerInfo.loadLabel(context.packageManager)

        return Pair(drawable, label)
    }
}

/*
 * Represents one app's widget providers as a single tile. A click either requests creation of the
 * only widget or opens a list of all providers. Binding sizes the preview area, then loads the
 * label, count, preview image and app icon on the IO dispatcher and binds them if the job is still
 * active.
 */
package unnamed

import android.appwidget.AppWidgetProviderInfo
import android.content.pm.ApplicationInfo
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.math.MathUtils
import dralalio.launcher.core.AppComponent
import dralalio.launcher.R
import dralalio.launcher.scrollbar.SectionLabel
import dralalio.launcher.util.ViewHelper
import dralalio.launcher.util.reportError
import dralalio.launcher.widget.requestCreateWidget
import dralalio.launcher.widget.WidgetViewHolder
import java.lang.ref.WeakReference
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.TileList.TileViewHolder

class WidgetItem(
    appComponent: AppComponent,
    private val previewScreen: PrimaryWidgetPreviewScreen,
    private val appInfo: ApplicationInfo,
    widgets: List<AppWidgetProviderInfo>
) : AppItem(appComponent, 17) {
    private val label = appInfo.loadLabel(previewScreen.packageManager)
    val widgetKey = ShortcutLoader.formatKey(previewScreen.labelFormatter, label)
    override val scrollbarItem = SectionLabel.create(widgetKey)
    /**
     * Sorted largest area first, so providerInfo is the biggest provider; first() throws if
     * widgets is empty, so callers must pass at least one.
     */
    private val providers = widgets.sortedWith(AreaComparator)
    private val providerInfo = providers.first()

    override fun onClick(tile: TileViewHolder, view: View) {
        if (providers.size == 1) {
            requestCreateWidget(
                widgetHost = appComponent.widgetHost,
                info = providerInfo
            )
        } else {
            HomeScreenManager.showScreen(
                configLoader = appComponent.configLoader,
                previewScreen = WidgetListScreen(appComponent, providers)
            )
        }
    }

    override fun onBindContent(holder: TileViewHolder) {
        require(holder is WidgetViewHolder)

        // Size the preview from the widget's minimum size, kept within the host's height bounds
        val density = appComponent.layoutMetrics.density
        // The ratio is height over width, with the width floored at 1 so a zero minWidth cannot
        // divide by zero. For example, minWidth 100, minHeight 200 and density 2 give an aspect of
        // 400/200 = 2 and a height of 200*2*0.25*2 = 200 before clamping.
        val aspect = providerInfo.minHeight * density / max(1f, providerInfo.minWidth * density)
        ViewHelper.setHeight(
            holder.iconView,
            MathUtils.clamp(
                previewScreen.minHeight,
                (providerInfo.minHeight * density * 0.25 * max(1f, aspect)).toInt(),
                previewScreen.maxHeight
            )
        )

        // Clears the recycled holder first so it shows nothing stale while the new load runs.
        holder.clear()

        // A weak reference keeps the running coroutine from holding the view holder in memory.
        val holderRef = WeakReference(holder)
        holder.setLoadJob(appComponent.launch {
            val preview = withContext(Dispatchers.IO) {
                PreviewData(
                    label,
                    context.resources.getQuantityString(
                        R.plurals.widgets_amount,
                        providers.size,
                        providers.size
                    ),
                    try {
                        // Falls back to the provider icon when there is no preview image; if
                        // loading throws, the error is reported and the tile gets no image.
                        providerInfo.loadPreviewImage(context, 0)
                            ?: providerInfo.loadIcon(context, 0)
                    } catch (e: Exception) {
                        e.reportError()
                        null
                    },
                    appInfo.loadIcon(previewScreen.packageManager)
                )
            }

            // Skips binding if the job was cancelled during the load.
            if (isActive) {
                holderRef.get()?.bind(preview.title, preview.subtitle, preview.image, preview.icon)
            }
        })
    }

    private class PreviewData(
        val title: CharSequence,
        val subtitle: CharSequence,
        val image: Drawable?,
        val icon: Drawable
    )

    private object AreaComparator : Comparator<AppWidgetProviderInfo> {
        /**
         * Subtracting a's area from b's gives descending order: areas 4 and 9 compare as 9-4 = 5,
         * so the larger comes first.
         */
        override fun compare(a: AppWidgetProviderInfo, b: AppWidgetProviderInfo) =
            b.let { it.minWidth * it.minHeight } - a.let { it.minWidth * it.minHeight }
    }
}

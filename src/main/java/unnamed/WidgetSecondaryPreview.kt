/*
 * Previews an app widget provider as a tile. Binding sets the icon view's height from the
 * provider's size and the component's limits. It then calls replaceTextAndIcon with empty values
 * and stops if that returns true. Otherwise it launches a host coroutine that loads the label, and
 * the preview image or the icon, off the main thread. Clicking asks the widget manager to create a
 * widget for the provider.
 */
package unnamed

import android.appwidget.AppWidgetProviderInfo
import android.view.View
import dralalio.launcher.core.AppComponent
import dralalio.launcher.util.LauncherUtil
import dralalio.launcher.util.ViewHelper
import dralalio.launcher.widget.requestCreateWidget
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WidgetSecondaryPreview(
    appComponent: AppComponent,
    private val widgetData: SecondaryWidgetPreviewScreen,
    private val providerInfo: AppWidgetProviderInfo
) : AppItem(appComponent, 16) {
    override fun onBindContent(holder: TileAdapter.TileViewHolder) {
        require(holder is TextIconItem)
        val io = host.layoutMetrics
        holder.iconView.apply {
            val metrics = LauncherUtil
            val min = widgetData.minHeight
            // Scaled by half and by the height-to-width ratio when that exceeds 1; for example,
            // min height 100 and min width 50 at density 2 give 200 × 0.5 × 2 = 200.
            val height = (providerInfo.minHeight * io.density).let {
                (it * 0.5 * maxOf(1f, it / (providerInfo.minWidth * io.density).coerceAtLeast(1f))).toInt()
            }
            val max = widgetData.maxHeight
            ViewHelper.setHeight(this, metrics.coerceIn(min, max, height))
        }

		// An empty label and a null icon are passed first; a true result ends binding without a
		// load.
		val icon = holder.replaceTextAndIcon("", null)
		if (icon) {
			return
		}

        // The weak reference keeps the pending job from holding the holder alive.
        val reference = WeakReference(holder)
        // setJob cancels any load left from an earlier bind of this holder.
        holder.setJob(host.launch {
            val (name, pair) = withContext(Dispatchers.IO) {
				host.toolbarMarginVertical.createLabel(
					providerInfo.loadLabel(context.packageManager), providerInfo.profile
				) to (providerInfo.loadPreviewImage(context, 0) ?: providerInfo.loadIcon(
					context, 0
				))
			}
            // Skips the update when the job was cancelled while loading.
            if (isActive) {
                val textIcon = reference.get() as? TextIconItem
				textIcon?.setTextAndIcon(name, pair)
            }
        })
    }

    override fun onClick(holder: TileAdapter.TileViewHolder, view: View) {
        host.widgetManager.requestCreateWidget(providerInfo)
    }
}

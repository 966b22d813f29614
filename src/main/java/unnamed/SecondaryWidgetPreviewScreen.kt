/*
 * Shows one preview per widget provider, titled by a string id from the widget host. A refresh
 * builds the list on the default dispatcher, a leading scrollbar row followed by previews in
 * provider order, then applies items and sections once that work returns.
 */
package unnamed

import android.appwidget.AppWidgetProviderInfo
import android.content.Context
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.scrollbar.SectionedItemList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SecondaryWidgetPreviewScreen(
    appComponent: AppComponent,
    internal val widgetProviders: List<AppWidgetProviderInfo>
) : LauncherScreen(appComponent, ScreenType.WIDGET_PREVIEW_SECONDARY, emptyArray()) {

    override val title: CharSequence = appPreferences.getText(appComponent.widgetHost.widgetActionStringId)

    private val appPreferences: Context get() = context
    private val preferences: AppComponent get() = appComponent

    val minHeight = appComponent.context.resources.getDimensionPixelSize(R.dimen.widget_preview_secondary_min_height)
    val maxHeight = appComponent.context.resources.getDimensionPixelSize(R.dimen.widget_preview_secondary_max_height)

    override suspend fun updateHSIListAndScrollbarAsync() {
        // The destructuring relies on SectionedItemList giving items and sections as its first two
        // components.
        val (items, sectionList) = withContext(Dispatchers.Default) {
            val sectionedList = SectionedItemList(preferences, 30)

            sectionedList.addItem(ScrollbarRow(preferences, preferences.layoutMetrics.minItemHeight))

            for (widgetProvider in widgetProviders) {
                sectionedList.addItem(WidgetSecondaryPreview(preferences, this@SecondaryWidgetPreviewScreen, widgetProvider))
            }

            sectionedList
        }

        // This runs back on the caller's dispatcher, and items are set before sections.
        updateItems(items)
        updateSections(sectionList)
    }
}

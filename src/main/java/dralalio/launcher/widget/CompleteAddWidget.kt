/*
 * Finishes adding a bound widget by building its saved entity on the IO dispatcher, appending it
 * to the feed, requesting a config save and then notifying the optional callback with the widget
 * id.
 */
package dralalio.launcher.widget

import android.appwidget.AppWidgetProviderInfo
import dralalio.launcher.savesystem.EntityException
import dralalio.launcher.savesystem.WidgetEntityFactory
import dralalio.launcher.util.reportErrorWithContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.AppListFeed
import unnamed.LabelFormatter

internal suspend fun completeAddWidget(
    manager: WidgetManager,
    info: AppWidgetProviderInfo,
    widgetId: Int,
    feed: AppListFeed,
    access: WidgetManager.WidgetCallback?
) {
    val entity = try {
        withContext(Dispatchers.IO) {
            WidgetEntityFactory.createWidgetEntity(
                manager.appComponent, LabelFormatter(manager.appComponent),
                info, widgetId
            )
        }
    } catch (e: EntityException) {
        // On EntityException the error is reported and the early return skips the feed, the save
        // and the callback.
        e.reportErrorWithContext(manager.appContext, null)
        return
    }

    feed.addEntity(entity)
    manager.appComponent.configLoader.requestSave()
    // Runs only after the entity is in the feed and a save is requested.
    access?.onWidgetAllocated(widgetId)
}

package unnamed

import dralalio.launcher.core.AppComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun CoroutineScope.logLaunch(time: Long, itemInfo: ItemInfo, appComponent: AppComponent) {
	withContext(Dispatchers.IO) {
		val record = CachedRecord(time, itemInfo.itemData, 1L)
		try {
			appComponent.database.saveHelper.save(record)
		} catch (ignore: java.lang.Exception) {
			// a launch that cannot be stored is simply not logged
		}
	}
}

/** Logs that this item was opened at [time], in the graph's scope. */
suspend fun ItemInfo.recordItemOpen(time: Long, appComponent: AppComponent) = appComponent.logLaunch(time, this, appComponent)

/*
 * Listens for changes to item type 9 and for time ticks, and rebuilds the usage ranking. It does
 * so when an item is removed, or once at least two hours have passed since the last refresh.
 */
package unnamed

import dralalio.launcher.core.Launcher

class PeriodicRefresher(private val launcher: Launcher, private val host: UsageRankingCallback) :
  ItemTypeListener(arrayOf(9)), HomeSearchController.SearchListener {

  private var lastRefreshTime: Long = 0

  init {
    launcher.itemManager.addListener(this)
    launcher.saveManager.addListener(this)
  }

  override fun onItemRemoved(feedType: Int, item: ItemInfo) {
    super.onItemRemoved(feedType, item)
    refresh()
  }

  override fun onTimeChanged(time: Long) {
    // 2 * 60 * 60 * 1000 is 7,200,000 ms. lastRefreshTime starts at 0, so the first tick on a
    // current millisecond clock refreshes.
    if (time - lastRefreshTime >= 2 * 60 * 60 * 1000) refresh()
  }

  fun refresh() {
    lastRefreshTime = System.currentTimeMillis()
    UpdateUsageRankingTask(launcher, host)
  }

  override fun onReset() {

  }

  override fun onDataChanged(added: List<ItemInfo>, updated: List<ItemInfo>, removed: List<ItemInfo>) {

  }
}

/*
 * Lists the installed app widgets, grouped by the app that provides them, using the widget host's
 * provider list. Only open() creates this screen, and it refuses to do so in safe mode. While the
 * screen is resumed it listens to the widget host, so a change in providers calls refresh(). The
 * async update filters, groups and sorts the providers off the main thread. It then sets a
 * sectioned list that starts with a scrollbar row.
 */
package unnamed

import android.appwidget.AppWidgetProviderInfo
import android.content.pm.PackageManager
import android.widget.Toast
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.imported.ImportedWidgetHost
import dralalio.launcher.scrollbar.SectionedItemList
import dralalio.launcher.util.excludedPackages
import dralalio.launcher.util.LauncherUtil
import dralalio.launcher.util.shouldSkipWidget
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.HashMap

class PrimaryWidgetPreviewScreen
private constructor(dn: AppComponent) :
  LauncherScreen(dn, ScreenType.WIDGET_PREVIEW_PRIMARY), ImportedWidgetHost.ProvidersChangedListener {

  override val title: CharSequence = dn.context.getText(dn.widgetHost.widgetActionStringId)

  private val screenHolder = dn.widgetHost

  val minHeight = dn.context.resources.getDimensionPixelSize(R.dimen.widget_preview_primary_min_height)

  val maxHeight = dn.context.resources.getDimensionPixelSize(R.dimen.widget_preview_primary_max_height)

  val packageManager: PackageManager = dn.context.packageManager!!

  val labelFormatter = LabelFormatter(dn)

  init {
    @Suppress("LeakingThis")
    dn.widgetHost.removeListener(this)
  }

  override fun openLauncherSettings(): Boolean {
    ActionDispatcher.dispatch(appComponent.activity, ActionType.LAUNCH_SETTINGS)
    return true
  }

  override fun refresh() {
    updateScrollbar()
  }

  override fun onProvidersChanged() {
    refresh()
  }

  // The listener is registered only while the screen is resumed. onPause removes it before
  // super.onPause(), so a paused screen gets no provider callbacks.
  override fun onResume() {
    super.onResume()
    appComponent.widgetHost.addListener(this)
  }

  override fun onPause() {
    appComponent.widgetHost.removeListener(this)
    super.onPause()
  }

  override suspend fun updateHSIListAndScrollbarAsync() {
    // Filtering, grouping and sorting run on Dispatchers.Default. setItems and setSections run
    // after this block returns, back in the caller's context.
    val p = withContext(Dispatchers.Default) {
      val widgets = screenHolder.installedProviders

      // The map is keyed by provider package name, so each app yields one WidgetPreviewHolder that
      // holds all of its widgets.
      val groupByApp = HashMap<String, MutableList<AppWidgetProviderInfo>>()
      val isEmui = LauncherUtil.isEmui
      for (info in widgets) {
        if (shouldSkipWidget(info)) {
          continue
        }
        if (isEmui) {
          val packageName = info.provider.packageName
          if (packageName.contains("huawei", ignoreCase = true) || excludedPackages.contains(packageName)) {
            continue
          }
        }
        val key = info.provider.packageName
        groupByApp.getOrPut(key) { mutableListOf() }.add(info)
      }

      val hsiList = mutableListOf<WidgetPreviewHolder>()
      for (group in groupByApp) {
        // A package whose ApplicationInfo comes back null is dropped, along with all of its
        // widgets.
        val applicationInfo = LauncherUtil.getApplicationInfo(packageManager, group.key)
        if (applicationInfo != null) {
          hsiList.add(WidgetPreviewHolder(appComponent, this@PrimaryWidgetPreviewScreen, applicationInfo, group.value))
        }
      }

      // The capacity is one more than the holder count, to fit the leading ScrollbarRow.
      val result = SectionedItemList(appComponent, hsiList.size + 1)
      result.addItem(ScrollbarRow(appComponent, appComponent.layoutMetrics.toolbarBottom))

      // Sorting by widgetKey makes the order independent of HashMap iteration.
      val sortedList = hsiList.asSequence()
        .sortedBy { it.widgetKey }.toList()
      for (item in sortedList) result.addItem(item)
      return@withContext result
    }
    // One item means only the scrollbar row is present. For example, zero usable providers gives
    // size 1, so the error shows, yet the list is still set.
    if (p.items.size <= 1) {
      ErrorReporter.showUnknownError(appComponent.context)
    }
    setItems(p.items)
    setSections(p.sectionList)
  }

  companion object {
    fun open(dn: AppComponent): Boolean {
      val context = dn.context
      if (context.packageManager.isSafeMode) {
        Toast.makeText(context, R.string.safemode_widget_error, Toast.LENGTH_SHORT).show()
        return false
      }
      HomeScreenManager.showScreen(dn.configLoader, PrimaryWidgetPreviewScreen(dn))
      return true
    }
  }
}

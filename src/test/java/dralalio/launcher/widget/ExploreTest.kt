package dralalio.launcher.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.view.View
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.PrimaryWidgetPreviewScreen
import unnamed.WidgetItem
import unnamed.items

@RunWith(RobolectricTestRunner::class)
class ExploreTest {
    @Test
    fun a() {
        val context = RuntimeEnvironment.getApplication()
        val app = ApplicationInfo().apply { packageName = "com.example.notes"; nonLocalizedLabel = "Notes"; flags = ApplicationInfo.FLAG_INSTALLED; enabled = true }
        shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = "com.example.notes"; applicationInfo = app })
        val info = AppWidgetProviderInfo().apply {
            provider = ComponentName("com.example.notes", "com.example.notes.NoteWidget")
            minWidth = 250; minHeight = 110
            initialLayout = android.R.layout.simple_list_item_1
            providerInfo = ActivityInfo().apply { packageName = "com.example.notes"; name = "com.example.notes.NoteWidget"; nonLocalizedLabel = "Note"; applicationInfo = app }
        }
        val widgets = shadowOf(AppWidgetManager.getInstance(context))
        widgets.addInstalledProvider(info)
        widgets.addInstalledProvidersForProfile(android.os.Process.myUserHandle(), info)
        widgets.setAllowedToBindAppWidgets(true)
        val home = HomeBoot()
        println("PROVIDERS " + home.graph.widgetHost.installedProviders + " users " + home.graph.userProfiles.userProfiles + " all " + AppWidgetManager.getInstance(context).installedProviders)
        println("OPEN " + PrimaryWidgetPreviewScreen.open(home.graph))
        home.settle(10)
        println("SCREEN " + home.graph.configLoader.activeScreen() + " " + home.graph.configLoader.adapter().items().map { it.javaClass.simpleName })
        home.rows().forEach { println("ROW $it") }
        val row = home.rowViews().first { home.list.getChildViewHolder(it) is WidgetTile }
        row.performClick()
        home.settle(10)
        println("SCREEN2 " + home.graph.configLoader.activeScreen() + " " + home.graph.configLoader.adapter().items().map { it.javaClass.simpleName })
        println("FEED " + home.graph.saveManager.appListFeed.currentItem)
        println("IDS " + widgets.javaClass.methods.filter { it.name.contains("Id") }.map { it.name })
        println("HOMEITEMS " + home.graph.configLoader.homeScreen.items.map { it.javaClass.simpleName })
        val holder = home.bindRow(unnamed.TempItem::class.java)
        home.settle(5)
        println("HOSTED " + (holder?.itemView as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).map { g.getChildAt(it) } })
    
        val cell = home.graph.saveManager.appListFeed.currentItem as unnamed.WidgetCell
        println("CELL id=" + cell.itemData.id + " type=" + cell.itemData.type + " wid=" + cell.widgetId + " rows=" + home.io { home.graph.database.itemStore.getAllWidgets().toList() }.map { it.id.toString() + "/" + it.appWidgetId } + " info=" + AppWidgetManager.getInstance(context).getAppWidgetInfo(cell.widgetId))
        home.graph.saveManager.appListFeed.setFeed(null)
        home.settle(10)
        println("AFTER rows=" + home.io { home.graph.database.itemStore.getAllWidgets().toList() }.map { it.id.toString() + "/" + it.appWidgetId } + " info=" + AppWidgetManager.getInstance(context).getAppWidgetInfo(cell.widgetId) + " home=" + home.graph.configLoader.homeScreen.items.map { it.javaClass.simpleName })
    }
}

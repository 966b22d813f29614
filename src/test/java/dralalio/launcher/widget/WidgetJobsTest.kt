package dralalio.launcher.widget

import android.app.Activity
import android.appwidget.AppWidgetHost
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.LauncherApps
import android.content.pm.PackageInfo
import android.os.Bundle
import android.os.Process
import android.view.View
import android.view.ViewGroup
import dralalio.launcher.R
import dralalio.launcher.imported.LauncherWidgetHostView
import dralalio.launcher.settings.SettingsScreens
import dralalio.launcher.ui.AddItemActivity
import dralalio.launcher.ui.HomeTestSupport
import dralalio.launcher.ui.HomeTestSupport.io
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAppWidgetHost
import org.robolectric.shadows.ShadowAppWidgetManager
import unnamed.PrimaryWidgetPreviewScreen
import unnamed.ScreenType
import unnamed.TempItem
import unnamed.WidgetCell

/**
 * A widget onto the home screen, from the picker or an app's pin request: bound, hosted in the widget row, stored;
 * sized in its row; and removed again.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = HomeTestSupport.PHONE) // the window as wide as the home is laid out: the widget is sized by its row
class WidgetJobsTest {

    private val context = RuntimeEnvironment.getApplication()
    private val widgets: ShadowAppWidgetManager = shadowOf(AppWidgetManager.getInstance(context))

    /** An app with a widget, installed as the system lists them. */
    private fun installNotesWidget(): AppWidgetProviderInfo {
        val app = ApplicationInfo().apply {
            packageName = "com.example.notes"; nonLocalizedLabel = "Notes"; flags = ApplicationInfo.FLAG_INSTALLED; enabled = true
        }
        shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = app.packageName; applicationInfo = app })
        val info = AppWidgetProviderInfo().apply {
            provider = ComponentName(app.packageName, "com.example.notes.NoteWidget")
            minWidth = 250; minHeight = 110
            initialLayout = android.R.layout.simple_list_item_1
            providerInfo = ActivityInfo().apply {
                packageName = app.packageName; name = provider.className; nonLocalizedLabel = "Note"; applicationInfo = app
            }
        }
        widgets.addInstalledProvider(info)
        widgets.addInstalledProvidersForProfile(Process.myUserHandle(), info)
        return info
    }

    /** Opens the widget picker and taps the app's tile, as the user does. */
    private fun pickNotesWidget(home: HomeBoot) {
        assertTrue(PrimaryWidgetPreviewScreen.open(home.graph))
        // A tile of the list as it is now, not one of an earlier build still animating out (it takes no tap)
        fun tile() = home.rowViews().firstOrNull { home.list.getChildViewHolder(it).let { h -> h is WidgetTile && h.adapterPosition >= 0 } }
        assertTrue(home.until { tile() != null })
        tile()!!.performClick()
        home.settle()
    }

    /** A press of home, the launcher in front: from the picker back to the home screen. */
    private fun backHome(home: HomeBoot) {
        home.controller.windowFocusChanged(true).newIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME))
        assertTrue(home.until { home.graph.configLoader.screenType() == ScreenType.HOME })
    }

    /** The widget's details, as the user opens them: a long press on the widget, then its name atop its actions. */
    private fun widgetDetails(home: HomeBoot) = HomeTestSupport.openDetails(home.activity, home.row(TempItem::class.java)!!.itemView)

    private fun storedWidgets(home: HomeBoot) = io { home.graph.database.itemStore.getAllWidgets().toList() }

    @Test
    fun pickedWidgetIsBoundHostedAndStored_andRemovedAgain() {
        val info = installNotesWidget()
        widgets.setAllowedToBindAppWidgets(true)
        val home = HomeBoot()
        pickNotesWidget(home)

        // Bound to the provider, stored, and hosted in the home screen's widget row
        val cell = home.graph.saveManager.appListFeed.currentItem as WidgetCell
        assertEquals(info.provider, AppWidgetManager.getInstance(context).getAppWidgetInfo(cell.widgetId).provider)
        assertEquals(listOf(cell.widgetId), storedWidgets(home).map { it.appWidgetId })
        backHome(home)
        val row = home.row(TempItem::class.java)!!.itemView as ViewGroup
        val hosted = (0 until row.childCount).map { row.getChildAt(it) }.filterIsInstance<LauncherWidgetHostView>().single()
        assertEquals(cell.widgetId, hosted.appWidgetId)
        // The host listens while home is started: a live view, not one deferred until it does
        assertFalse(hosted is DeferredWidgetHostView)

        // Removed from the widget's details: the stored row goes, and the home screen's widget row
        HomeTestSupport.tapTile(widgetDetails(home), context.getString(R.string.app_options_widget_remove))
        home.settle()
        assertEquals(emptyList<Any>(), storedWidgets(home))
        assertNull(home.row(TempItem::class.java))
    }

    @Test
    fun withoutBindPermissionTheSystemIsAskedFirst_andACancelAddsNothing() {
        val info = installNotesWidget()
        widgets.setAllowedToBindAppWidgets(false)
        val home = HomeBoot()
        val before = home.rowViews().map { it.top to it.height }
        fun bindAsked() = shadowOf(home.activity).nextStartedActivityForResult.also {
            assertEquals(AppWidgetManager.ACTION_APPWIDGET_BIND, it.intent.action)
            assertEquals(5398, it.requestCode)
        }

        // Nothing on the home screen yet: the system's bind screen is asked; the user cancels it, home stays as it was
        pickNotesWidget(home)
        assertNull(home.graph.saveManager.appListFeed.currentItem)
        shadowOf(home.activity).receiveResult(bindAsked().intent, Activity.RESULT_CANCELED, null)
        home.settle()
        backHome(home)
        assertEquals(before, home.rowViews().map { it.top to it.height })
        assertEquals(emptyList<Any>(), storedWidgets(home))

        // Asked again, the user allows it: the widget comes onto the home screen with that id
        pickNotesWidget(home)
        val asked = bindAsked()
        assertEquals(info.provider, asked.intent.getParcelableExtra<ComponentName>(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER))
        val id = asked.intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1)
        shadowOf(home.activity).receiveResult(asked.intent, Activity.RESULT_OK,
            Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id))
        home.settle()
        assertEquals(id, (home.graph.saveManager.appListFeed.currentItem as WidgetCell).widgetId)
        assertEquals(listOf(id), storedWidgets(home).map { it.appWidgetId })
    }

    @Test
    fun resizingTheWidgetResizesItOnScreen_andStoresItsHeight() {
        installNotesWidget()
        widgets.setAllowedToBindAppWidgets(true)
        val home = HomeBoot()
        pickNotesWidget(home)
        backHome(home)
        fun hosted(): View {
            val row = home.row(TempItem::class.java)!!.itemView as ViewGroup
            return (0 until row.childCount).map { row.getChildAt(it) }.filterIsInstance<LauncherWidgetHostView>().single()
        }
        val height = hosted().height

        // Settings, Features, Move list: the widget's handle dragged 300 px down, the widget grows with it
        HomeTestSupport.openMoveList(home.activity)
        HomeTestSupport.drag(home.decor, R.id.resize_handle_widget, 300)
        home.layOut()
        assertEquals(height + 300, hosted().height)

        // Closed: the height (in dp) is stored
        home.activity.onBackPressed()
        assertTrue(home.until { storedWidgets(home).single().height == ((height + 300) / home.graph.layoutMetrics.density).toInt() })
    }

    @Test
    fun resizedWidgetsHeightIsStored_afterHomeWasCoveredAndShownAgain() {
        installNotesWidget()
        widgets.setAllowedToBindAppWidgets(true)
        val home = HomeBoot()
        pickNotesWidget(home)
        backHome(home)
        // Another app covers home, then home is shown again
        home.controller.pause().stop().restart().start().resume()
        home.settle()
        val before = storedWidgets(home).single().height
        HomeTestSupport.openMoveList(home.activity)
        HomeTestSupport.drag(home.decor, R.id.resize_handle_widget, 300)
        home.activity.onBackPressed()
        assertTrue(home.until { storedWidgets(home).single().height != before })
    }

    /** The system's part of a widget's configuration: it starts the widget's configure activity for the launcher's result. */
    @Implements(AppWidgetHost::class)
    class ConfigureStart : ShadowAppWidgetHost() {
        @Implementation
        fun startAppWidgetConfigureActivityForResult(activity: Activity, id: Int, flags: Int, requestCode: Int, options: Bundle?) =
            activity.startActivityForResult(Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setComponent(AppWidgetManager.getInstance(activity).getAppWidgetInfo(id).configure)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id), requestCode, options)
    }

    @Test
    @Config(shadows = [ConfigureStart::class])
    fun cancelledWidgetConfigurationAddsNothing() {
        installNotesWidget().configure = ComponentName("com.example.notes", "com.example.notes.Configure")
        widgets.setAllowedToBindAppWidgets(true)
        val home = HomeBoot()
        pickNotesWidget(home)
        // The widget's configure screen is shown; the user backs out of it
        val asked = shadowOf(home.activity).nextStartedActivityForResult
        assertEquals(5397, asked.requestCode)
        shadowOf(home.activity).receiveResult(asked.intent, Activity.RESULT_CANCELED, null)
        home.settle()
        backHome(home)
        assertEquals(emptyList<Any>(), storedWidgets(home))
        assertNull(home.row(TempItem::class.java))
    }

    @Test
    fun homeWidgetSettingReadsReplaceWithAWidgetOnHome() {
        installNotesWidget()
        widgets.setAllowedToBindAppWidgets(true)
        val home = HomeBoot()
        fun homeWidgetSettings() = SettingsScreens.open().apply {
            SettingsScreens.tap(get(), R.string.pref_category_features)
            SettingsScreens.tap(get(), R.string.pref_category_home_widget)
        }
        // Seen once without a widget, left (Android ends the finished screen); a widget added; seen again
        homeWidgetSettings().apply {
            assertTrue(context.getString(R.string.pref_custom_widget_add) in SettingsScreens.titles(get()))
            get().finish()
            pause().stop().destroy()
        }
        pickNotesWidget(home)
        val titles = SettingsScreens.titles(homeWidgetSettings().get())
        assertTrue(titles.toString(), context.getString(R.string.pref_custom_widget_replace) in titles)
    }

    @Test
    fun edgeToEdgeWidgetDropsTheTileMargins() {
        installNotesWidget()
        widgets.setAllowedToBindAppWidgets(true)
        val home = HomeBoot()
        pickNotesWidget(home)
        assertTrue(home.until { home.graph.saveManager.appListFeed.currentItem is WidgetCell })
        val cell = home.graph.saveManager.appListFeed.currentItem as WidgetCell
        backHome(home)
        fun hostedWidth(): Int {
            val row = home.row(TempItem::class.java)!!.itemView as ViewGroup
            return (0 until row.childCount).map { row.getChildAt(it) }.filterIsInstance<LauncherWidgetHostView>().single().layoutParams.width
        }
        val margin = context.resources.getDimensionPixelSize(R.dimen.tile_horizontalMargin)
        val inset = home.graph.layoutMetrics.workspaceInset

        // With margins (the default) the widget keeps the tiles' margins, and its own inset
        assertEquals(home.decor.width - 2 * margin - inset, hostedWidth())

        // Edge to edge (the widget details' fill screen, switched on): only the inset; the choice is stored
        HomeTestSupport.tapTile(widgetDetails(home), context.getString(R.string.app_options_widget_fill_screen))
        home.decor.findViewById<View>(R.id.fill_screen_container).performClick()
        home.settle()
        assertEquals(home.decor.width - inset, hostedWidth())
        assertEquals(1, storedWidgets(home).single { it.appWidgetId == cell.widgetId }.alignment)
    }

    @Test
    fun widgetPinnedByAnAppIsAddedOnceConfirmed() {
        val info = installNotesWidget()
        widgets.setAllowedToBindAppWidgets(true)
        val home = HomeBoot()

        // The system asks the launcher to confirm an app's pin request for its widget
        var accepted: Bundle? = null
        val innerClass = Class.forName("android.content.pm.IPinItemRequest")
        val inner = Proxy.newProxyInstance(innerClass.classLoader, arrayOf(innerClass)) { _, method, args ->
            when (method.name) {
                "isValid" -> accepted == null
                "accept" -> { accepted = args[0] as Bundle? ?: Bundle(); true }
                "getAppWidgetProviderInfo" -> info
                else -> null
            }
        }
        val request = LauncherApps.PinItemRequest::class.java.getDeclaredConstructor(innerClass, Int::class.javaPrimitiveType)
            .apply { isAccessible = true }.newInstance(inner, LauncherApps.PinItemRequest.REQUEST_TYPE_APPWIDGET)
        val confirm = Robolectric.buildActivity(AddItemActivity::class.java,
            Intent(LauncherApps.ACTION_CONFIRM_PIN_APPWIDGET).putExtra(LauncherApps.EXTRA_PIN_ITEM_REQUEST, request)).setup()
        home.settle()

        // Add: the widget is bound, on the home screen and stored, and the request accepted with its id
        confirm.get().findViewById<View>(R.id.button_positive).performClick()
        home.settle()
        val cell = home.graph.saveManager.appListFeed.currentItem as WidgetCell
        assertEquals(info.provider, AppWidgetManager.getInstance(context).getAppWidgetInfo(cell.widgetId).provider)
        assertEquals(listOf(cell.widgetId), storedWidgets(home).map { it.appWidgetId })
        assertEquals(cell.widgetId, accepted!!.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1))
    }
}

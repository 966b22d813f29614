/*
 * Starts each of the app's activities except the home under Robolectric and checks that each shows
 * its expected views, then inflates every layout in the app's own res/layout folder under two
 * themes. Activities are brought up through start, which runs the full setup and then calls
 * SettingsScreens.settle before returning. The pin-confirming activity is fed a
 * LauncherApps.PinItemRequest built by pinRequest, whose platform-side interface is replaced by an
 * in-process proxy. The layout test collects every failure before asserting, so one run reports
 * all broken layouts at once.
 */
package dralalio.launcher

import android.app.Activity
import android.content.ComponentName
import android.appwidget.AppWidgetProviderInfo
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.LauncherApps
import android.content.pm.ShortcutInfo
import android.os.IBinder
import android.view.View
import android.widget.TextView
import dralalio.launcher.icon.ApplyIconPackActivity
import dralalio.launcher.purchase.ui.PurchaseProActivity
import dralalio.launcher.sesame.SesameConfigActivity
import dralalio.launcher.settings.SettingsActivity
import dralalio.launcher.settings.SettingsScreens
import dralalio.launcher.stream.NiagaraStreamActivity
import dralalio.launcher.ui.AddItemActivity
import dralalio.launcher.ui.FakeActivity
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ActivitiesStartTest {

    /** A pin request of [type] as the system hands it to the launcher (its AIDL side answered in-process). */
    private fun pinRequest(type: Int): LauncherApps.PinItemRequest {
        val context = RuntimeEnvironment.getApplication()
        // The widget carries its own providerInfo, so its label comes from nonLocalizedLabel;
        // "Clock" is the text the widget check waits for.
        val widget = AppWidgetProviderInfo().apply {
            provider = ComponentName("com.example.clock", "com.example.clock.ClockWidget")
            providerInfo = ActivityInfo().apply {
                packageName = provider.packageName
                name = provider.className
                nonLocalizedLabel = "Clock"
                applicationInfo = ApplicationInfo().apply { packageName = provider.packageName }
            }
        }
        // The long label "Compose a mail" is what the shortcut check expects in the content text,
        // so the confirm screen shows the long label and not the short one.
        val shortcut = ShortcutInfo.Builder(context, "compose")
            .setShortLabel("Compose")
            .setLongLabel("Compose a mail")
            .setActivity(ComponentName("com.example.mail", "com.example.mail.MailActivity"))
            .setIntent(Intent(Intent.ACTION_VIEW).setPackage("com.example.mail"))
            .build()
        // IPinItemRequest is a hidden platform interface, so it is looked up by name and not
        // referenced directly.
        val inner = Class.forName("android.content.pm.IPinItemRequest")
        // The proxy answers the request's calls in-process: the request is valid and accepts. Both
        // the shortcut and the widget are handed out whatever the type, so [type] alone decides
        // which one the activity reads; any other method returns null.
        val proxy = Proxy.newProxyInstance(inner.classLoader, arrayOf(inner)) { _, method, _ ->
            when (method.name) {
                "isValid" -> true
                "accept" -> true
                "getShortcutInfo" -> shortcut
                "getAppWidgetProviderInfo" -> widget
                "asBinder" -> null as IBinder?
                else -> null
            }
        }
        // The (IPinItemRequest, int) constructor is not public, so it is made accessible before
        // use.
        return LauncherApps.PinItemRequest::class.java.getDeclaredConstructor(inner, Int::class.javaPrimitiveType).run {
            isAccessible = true
            newInstance(proxy, type)
        }
    }

    /**
     * setup() takes the activity through create, start and resume; the settle call then runs
     * before the activity is returned, so the assertions see the state left after it.
     */
    private fun <T : Activity> start(kind: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(kind, intent).setup().get().also { SettingsScreens.settle() }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** Each activity of the manifest (but the home) starts and shows its layout; FakeActivity, which has none, starts below. */
    @Test
    fun everyActivityStartsAndInflatesItsLayout() {
        val context = RuntimeEnvironment.getApplication()

        // The settings screen counts as started once its list has an adapter.
        assertNotNull(start(SettingsActivity::class.java).findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.settings_recycler).adapter)

        // A shortcut pin request: the header must read the add-to-workspace string and the content
        // text the shortcut's long label.
        val addItem = start(AddItemActivity::class.java,
            Intent(LauncherApps.ACTION_CONFIRM_PIN_SHORTCUT).putExtra(LauncherApps.EXTRA_PIN_ITEM_REQUEST, pinRequest(LauncherApps.PinItemRequest.REQUEST_TYPE_SHORTCUT)))
        assertEquals(context.getString(R.string.action_add_to_workspace), text(addItem, R.id.header_text_view))
        assertEquals("Compose a mail", text(addItem, R.id.content_text_view))
        val addWidget = start(AddItemActivity::class.java,
            Intent(LauncherApps.ACTION_CONFIRM_PIN_APPWIDGET).putExtra(LauncherApps.EXTRA_PIN_ITEM_REQUEST, pinRequest(LauncherApps.PinItemRequest.REQUEST_TYPE_APPWIDGET)))
        // The widget's label is polled through idleUntil and not read once, so a label filled in
        // after setup still passes.
        assertTrue(SettingsScreens.idleUntil(3) { text(addWidget, R.id.content_text_view) == "Clock" })

        assertNotNull(start(PurchaseProActivity::class.java).findViewById<View>(R.id.root_view))

        // The icon pack named in the extra is not installed; only the header text is checked.
        val applyIconPack = start(ApplyIconPackActivity::class.java,
            Intent(context, ApplyIconPackActivity::class.java).putExtra("packageName", "com.example.icons"))
        assertEquals(context.getString(R.string.icon_pack_apply), text(applyIconPack, R.id.header_text_view))

        assertNotNull(start(NiagaraStreamActivity::class.java).findViewById<View>(R.id.stream_recycler))

        // SesameConfigActivity finishes at once and starts SettingsActivity, which
        // nextStartedActivity hands back as the intent started from it.
        val sesameConfig = start(SesameConfigActivity::class.java)
        assertTrue(sesameConfig.isFinishing)
        assertEquals(SettingsActivity::class.java.name, shadowOf(sesameConfig).nextStartedActivity.component?.className)
    }

    /** Every layout of the app (the dialogs', sheets' and rows' too) inflates under the theme the app gives it. */
    @Test
    fun everyLayoutInflates() {
        // The graph supplies the two themes the layouts are inflated under: the details theme and
        // the colour manager's theme.
        val graph = SettingsScreens.graph()
        val activity = start(FakeActivity::class.java)
        val failed = ArrayList<String>()
        // Layout names come from the app's own layout folder, read relative to the working
        // directory with their extensions cut, so R.layout fields from libraries are skipped. If
        // the folder is not found, list() gives null and the test fails.
        val own = java.io.File("../src/main/res/layout").list()!!.map { it.substringBefore('.') }.toSet()
        // Guards against a wrong or near-empty folder, which would let the loop below pass with
        // nothing inflated.
        assertTrue(own.size > 50)
        for (field in R.layout::class.java.fields.filter { it.name in own }) {
            for (theme in listOf(graph.saveHelper.getDetailsThemeRes(), graph.colorManager.getThemeRes())) {
                try {
                    // Inflating against a FrameLayout parent without attaching gives the root the
                    // layout params it would have in a real parent.
                    android.view.LayoutInflater.from(android.view.ContextThemeWrapper(activity, theme))
                        .inflate(field.getInt(null), android.widget.FrameLayout(activity), false)
                } catch (e: Exception) {
                    // The cause is kept when present, since an inflate failure often wraps the
                    // real error.
                    failed += "${field.name}: ${e.cause ?: e}"
                }
            }
        }
        // Comparing the joined list with "" prints every failing layout and theme in the assertion
        // message.
        assertEquals("", failed.joinToString("\n"))
    }
}

package dralalio.launcher.purchase.ui

import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.android.billingclient.api.PlayStoreTestPurchases
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.server.BackendStandIn
import java.time.Duration
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PurchaseProActivityTest {

    private lateinit var graph: AppComponent

    @Before
    fun boot() {
        if (LauncherApplication.graphFactory == null) LauncherApplication.initialized = false
        graph = LauncherApplication.getAppComponent(RuntimeEnvironment.getApplication())
    }

    @After
    fun clearStore() = PlayStoreTestPurchases.clear()

    private fun idleUntil(seconds: Int = 10, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }

    private fun texts(view: View, out: MutableList<String> = ArrayList()): List<String> {
        if (view.visibility != View.VISIBLE) return out
        if (view is TextView && view.text.isNotBlank()) out += view.text.toString()
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), out)
        return out
    }

    @Test
    fun explore() {
        val activity = Robolectric.buildActivity(PurchaseProActivity::class.java).setup().get()
        idleUntil(5) { false }
        println("SCREEN: " + texts(activity.window.decorView))
        activity.window.decorView.findViewById<View>(R.id.button_primary)?.performClick()
        idleUntil(3) { false }
        println("DIALOG: " + ShadowDialog.getLatestDialog()?.let { texts(it.window!!.decorView) })
    }

    @Test
    fun explorePro() {
        val backend = BackendStandIn(listOf("pro_iap", "pro_sub")).start()
        backend.addPurchase("token-1", "pro_iap")
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putString("dralalio.launcher.key.BACKEND_URL", backend.url())
            .putString("dralalio.launcher.key.BACKEND_PUBLIC_KEY", backend.publicKeyBase64())
            .commit()
        PlayStoreTestPurchases.own("pro_iap", "token-1")
        val activity = Robolectric.buildActivity(PurchaseProActivity::class.java).setup().get()
        println("PRO: " + idleUntil(10) { graph.purchaseModel.state.isPro })
        println("REQ: " + backend.requests + " err " + graph.purchaseModel.lastError)
        println("SCREEN: " + texts(activity.window.decorView))
        backend.close()
    }
}

/*
 * Keeps observers, each following one package name. register attaches the package manager so the
 * observer's installed flag is read at once, and the first call registers this receiver. On each
 * package broadcast, every observer whose name matches re-reads its state.
 */
package dralalio.launcher.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager

/**
 * Tells [PackageObserver]s when their package is installed, updated or removed. It listens to the
 * system's package broadcasts once the first observer is registered.
 */
class PackageMonitor(private val context: Context) : BroadcastReceiver() {

    /** Follows one package; [isInstalled] is kept current. */
    open class PackageObserver(val packageName: String) {
        private var packageManager: PackageManager? = null
        private var installed = false

        fun isInstalled() = installed

        /** The package was installed, updated or removed; [isInstalled] tells which. */
        open fun onPackageChanged() {
            installed = readInstalled()
        }

        internal fun attach(packageManager: PackageManager) {
            this.packageManager = packageManager
            installed = readInstalled()
        }

        private fun readInstalled(): Boolean {
            // Before attach there is no manager, so the package counts as not installed.
            val manager = packageManager ?: return false
            return try {
                // Flags 0 asks for no extra info; only whether the lookup throws matters.
                manager.getPackageInfo(packageName, 0)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }
    }

    private val observers = ArrayList<PackageObserver>()
    private var receiving = false

    fun register(observer: PackageObserver) {
        observer.attach(context.packageManager)
        observers.add(observer)
        // The receiver is registered once, however many observers follow.
        if (!receiving) {
            receiving = true
            val filter = IntentFilter().apply {
                addAction(Intent.ACTION_PACKAGE_ADDED)
                addAction(Intent.ACTION_PACKAGE_CHANGED)
                addAction(Intent.ACTION_PACKAGE_REMOVED)
                addAction(Intent.ACTION_PACKAGE_REPLACED)
                // Package broadcasts carry a package: URI, so without this scheme the filter
                // matches none of them.
                addDataScheme("package")
            }
            context.registerReceiver(this, filter)
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        // The scheme-specific part of package:<name> is the package name; an intent without data
        // is ignored.
        val packageName = intent.data?.schemeSpecificPart ?: return
        // Loops over a copy, so an observer that registers another from onPackageChanged can't
        // disturb the iteration.
        for (observer in ArrayList(observers)) {
            if (observer.packageName == packageName) {
                observer.onPackageChanged()
            }
        }
    }
}

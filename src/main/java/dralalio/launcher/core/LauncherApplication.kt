/*
 * Starts the app: when it is debuggable, it installs debug logging and StrictMode, then prepares a
 * BootManager. The companion holds the app-wide AppComponent graph. initGraph creates the factory
 * once, and getOrCreateGraph builds the graph from it lazily, behind a lock with a volatile fast
 * path, and then drops the factory. onTerminate disposes and clears all of this, so initGraph can
 * run again.
 */
package dralalio.launcher.core

import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.StrictMode
import dralalio.launcher.util.enableStrictModeDetections
import unnamed.Logging

/**
 * This class is an entry point of an application
 */
class LauncherApplication : Application() {

    companion object {

        var initialized = false

        /**
         * Creates the graph factory on the first call; later calls do nothing.
         */
        @Synchronized
        fun initGraph(context: Context) {
            if (initialized) return
            require(graphFactory == null)
            graphFactory = BootManager(context)
            initialized = true
        }

        var graphFactory: BootManager? = null

        @Volatile
        private var graph: AppComponent? = null

        /**
         * Graph @see [AppComponent]
         */
        fun getOrCreateGraph(context: Context): AppComponent {
            // Reading the volatile field once lets callers skip the lock once the graph exists;
            // the block inside the lock checks again, so two threads racing here build only one
            // graph.
            val graph = this.graph
            if (graph != null) return graph

            return synchronized(this) {
                this.graph ?: run {
                    initGraph(context)
                    val new = graphFactory!!.createGraph()
                    this.graph = new
                    // The factory is dropped once the graph is built; initialized stays true, so a
                    // later initGraph won't recreate it.
                    this.graphFactory = null
                    return new
                }
            }
        }

        private var debuggable: Boolean = false
        val isDebuggable get() = debuggable

        // Names callers use for the graph and the debug flag
        fun get(context: Context) = getOrCreateGraph(context)
        fun getGraph(context: Context) = getOrCreateGraph(context)
        fun getAppComponent(context: Context) = getOrCreateGraph(context)
        fun getCoreScope(context: Context) = getOrCreateGraph(context)
        fun isDebugBuild() = isDebuggable
    }

    private fun enableStrictMode()
    {
        StrictMode.setThreadPolicy(
                StrictMode.ThreadPolicy.Builder()
                        .detectAll()
                        .permitDiskReads()
                        .permitDiskWrites()
                        .penaltyLog()
                        .penaltyDialog()
                        .build())

        StrictMode.VmPolicy.Builder().apply {
            enableStrictModeDetections()
            StrictMode.setVmPolicy(penaltyLog().build())
        }
    }

    private fun initDebugMode() {
        // The masked flag is non-zero exactly when applicationInfo marks the app as debuggable.
        debuggable = applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        if (!debuggable) return

        Logging.install(Logging.DebugLogger())

        enableStrictMode()
    }

    override fun onCreate() {
        super.onCreate()
        initDebugMode()

        // This only creates the BootManager; the graph itself is built on the first
        // getOrCreateGraph call.
        initGraph(this)
    }

    override fun onTerminate() {
        super.onTerminate()

        // Clearing entire set of app components
        graph?.dispose()
        graph = null
        graphFactory = null
        initialized = false
    }
}

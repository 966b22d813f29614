package dralalio.launcher.core

import dralalio.launcher.imported.ClockWidget
import dralalio.launcher.savesystem.ShortcutController
import dralalio.launcher.sesame.SesameIntegration
import dralalio.launcher.util.TimedKey
import dralalio.launcher.util.UniqueList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.ShortcutManager
import unnamed.ShortcutUpdater

/**
 * This is a class which is used to connect every single component/module in app, life of everything is binded together
 */
open class ModuleGraph(
        dependencies: BootContext.AppDependencies)
    : BaseGraph(dependencies)
{
    /** This graph as the [AppComponent] it is only ever built as. */
    private val graph: AppComponent
        get() = this as AppComponent

    val clock = ClockWidget(this)
    val saveSystem = ShortcutController(this)
    val appManager = AppManager(this, saveSystem)
    val sesame = SesameIntegration(graph, appManager)
    val appModule = ShortcutManager(graph, saveSystem, sesame)

    init {
        // The apps' shortcut changes the controller collects are written to the Shortcut table, then to the model
        saveSystem.setReceiver(object : ShortcutController.Listener {
            override fun deliver(changes: UniqueList<TimedKey>) {
                launch { withContext(Dispatchers.IO) { ShortcutUpdater(graph, saveSystem, changes) }.modelWriter.commit() }
            }
        })
    }
}

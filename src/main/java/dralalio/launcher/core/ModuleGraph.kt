package dralalio.launcher.core

import dralalio.launcher.imported.ClockWidget
import dralalio.launcher.savesystem.ShortcutController
import dralalio.launcher.sesame.SesameIntegration
import unnamed.ShortcutManager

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

    val disposable = ClockWidget(this)
    val saveSystem = ShortcutController(this)
    val sparseIntArraySerializer = AppManager(this, saveSystem)
    val sesame = SesameIntegration(graph, sparseIntArraySerializer)
    val appModule = ShortcutManager(graph, saveSystem, sesame)
}

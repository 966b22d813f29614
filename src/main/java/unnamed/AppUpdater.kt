package unnamed

import dralalio.launcher.core.AppComponent

/**
 * Keeps the purchase state current: checks it when the launcher starts and on [update], and
 * passes listeners on to the graph's [PurchaseModel]. When the state changes the home screen is
 * refreshed through [callback].
 */
class AppUpdater(
    private val component: AppComponent,
    private val callback: UpdateCallback
) : PurchaseModel.StateListener {

    fun checkForUpdates() {
        component.purchaseModel.addListener(this, false)
        update()
    }

    fun update() = component.purchaseModel.refreshPurchases()

    fun addListener(listener: PurchaseModel.PurchaseListener) = component.purchaseModel.addListener(listener)

    fun addListener(listener: PurchaseModel.StateListener, notifyNow: Boolean) =
        component.purchaseModel.addListener(listener, notifyNow)

    override fun onStateChanged(state: PurchaseModel.State) = callback.onUpdate()
}

/**
 * The name some files use for [PurchaseModel]. Its nested types are reached through an import alias
 * (`import unnamed.PurchaseModel as ProductFetcher`), as a typealias does not reach them.
 */
typealias ProductFetcher = PurchaseModel

package unnamed

import dralalio.launcher.core.AppComponent
import unnamed.PurchaseModel as ProductFetcher

/**
 * Keeps the purchase state current: checks it when the launcher starts and on [update], and
 * passes listeners on to the graph's [PurchaseModel]. When the state changes the home screen is
 * refreshed through [callback].
 */
class AppUpdater(
    private val component: AppComponent,
    private val callback: UpdateCallback
) : ProductFetcher.StateListener {

    fun checkForUpdates() {
        component.purchaseModel.addListener(this, false)
        update()
    }

    fun update() = component.purchaseModel.refreshPurchases()

    fun addListener(listener: ProductFetcher.PurchaseListener) = component.purchaseModel.addListener(listener)

    fun addListener(listener: ProductFetcher.StateListener, notifyNow: Boolean) =
        component.purchaseModel.addListener(listener, notifyNow)

    override fun onStateChanged(state: ProductFetcher.State) = callback.onUpdate()
}

package unnamed

import kotlinx.coroutines.CoroutineScope

// Coroutine body that starts observing purchases on the owning model.
internal class PurchaseObserverCollector(
    private val billingScope: PurchaseModel.BillingScope,
    private val purchaseUpdateHandler: PurchaseUpdateHandler
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        billingScope.purchaseModel.purchaseObserver()
    }
}

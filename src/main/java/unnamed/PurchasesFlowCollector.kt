package unnamed

import kotlinx.coroutines.CoroutineScope

// Coroutine body that runs the purchase flow for the given parameters.
internal class PurchasesFlowCollector(
    private val purchase: PurchaseParams,
    private val model: PurchaseModel,
    private val callbacks: PurchaseCallbacks.Listener
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        model.purchasesFlow(purchase)
    }
}

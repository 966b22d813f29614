/*
 * Returns the model's current state purchases, ignoring the scope and never actually suspending.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

internal class RestorePurchasesLambda(
    private val purchaseModel: PurchaseModel,
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? =
        purchaseModel.state.purchases
}

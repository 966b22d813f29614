/*
 * Runs purchase verification on the IO dispatcher and refreshes the model only when verification
 * returns true.
 */
package unnamed

import com.android.billingclient.api.Purchase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class CompareWithDatabaseLambda(
    private val purchaseModel: PurchaseModel,
    private val purchases: List<Purchase>,
) : suspend (CoroutineScope) -> Unit {

    /**
     * withContext suspends until verification finishes, so refresh never starts before it, and
     * refresh runs back on the caller's context.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        if (
            withContext(Dispatchers.IO) {
                purchaseModel.verifyPurchases(purchases)
            }
        ) purchaseModel.refresh()
    }
}

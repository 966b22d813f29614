package unnamed

import dralalio.launcher.util.PVException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

private suspend fun PurchaseModel.runPurchaseVerification(
    backoff: Ref.LongRef,
    errorCount: Ref.IntRef,
    consecutiveFailures: Ref.IntRef,
) {
    var verificationSuccessful = false
    for (i in 0 until 6) {
        val tag = "verifyAndAcknowledgePurchases (attempt #$i)"
        try {
            withContext(Dispatchers.IO) {
                purchaseObserverCollector(verificationSuccessful)
            }
            verificationSuccessful = true
            continue
        } catch (t: PVException) {
            val msg = "Verification failed: $t"
            if (t.retryable) {
                if (backoff.element < 6000L) backoff.element = 6000
                errorCount.element++
                consecutiveFailures.element++
                // From the second retryable failure on, retry at once without waiting
                if (consecutiveFailures.element >= 2) continue
            }
            setError(t)
            if (errorCount.element >= 4) {
                setInitialized(true)
                notifyPurchaseListeners()
            }
            if (t.isOk()) {
                setSubscribed(true)
                setInitialized(true)
                notifyPurchaseListeners()
                billingClient.connectBillingClient().waitForInternet()
                setSubscribed(false)
                setInitialized(false)
                notifyPurchaseListeners()
            }
        }
        delay(backoff.element)
        backoff.element = (backoff.element * 2.0).toLong().coerceAtMost(16000L)
    }
    val s = "finishing verification: verificationSuccessful=" + verificationSuccessful
    setVerifying(false)
    if (verificationSuccessful) {
        setError(null)
    } else {
        setInitialized(true)
    }
    notifyPurchaseListeners()
}

private suspend fun PurchaseModel.restorePurchasesSuspend(
    cached: List<OwnedPurchase>,
    restored: List<OwnedPurchase>,
) {
    purchaseStore.refreshPurchases(cached)
    for (purchase in restored) {
        purchaseStore.updatePurchaseFlags(
            purchase.token,
            (purchase.flags and 0x10.inv())
                    or 1
                    or 2
                    or 8
                    or 4
        )
    }
}

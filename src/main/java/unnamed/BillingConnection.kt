package unnamed

import dralalio.launcher.util.BRException
import dralalio.launcher.util.LauncherUtil
import dralalio.launcher.util.billingResultMessage
import dralalio.launcher.util.reportError
import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel

/**
 * @param scope used to retry connection, works with coroutines
 * @param billingClient the BillingClient instance
 * @param onConnected called when BillingClient is connected and ready
 */
internal class BillingConnection(
    private val scope: CoroutineScope,
    private val billingClient: BillingClient,
    private val onConnected: ResultSupplier<Unit>
) : BillingClientStateListener {

    /**
     * Results from the call to the [billingClient] method [BillingClient.startConnection]
     */
    private val results = Channel<BillingResult>(Channel.UNLIMITED)

    /**
     * Determines if this instance is currently trying to connect to the Google Play client
     */
    private val connecting = AtomicBoolean(false)

    init {
        tryConnect()
    }

    /**
     * @see BillingClientStateListener.onBillingServiceDisconnected
     */
    override fun onBillingServiceDisconnected() {
        scope.launch {
            delay(SERVICE_RECONNECT_DELAY_MS)
            tryConnect()
        }
    }

    /**
     * @see BillingClientStateListener.onBillingSetupFinished
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        results.trySend(billingResult)
    }

    /**
     * Try to connect to the Play Store
     */
    fun tryConnect() {
        if (!billingClient.isReady && !connecting.getAndSet(true)) {
            scope.launch {
                LauncherUtil.retryBillingOperation(6, 4000L) {
                    when {
                        // Connection ready
                        this@BillingConnection.billingClient.isReady -> onConnected()
                        else -> {
                            log("Trying to start connection (attempt #$it)")
                            // Connection is not ready, start one attempt
                            billingClient.startConnection(this@BillingConnection)
                            // Wait for resultBillingResult result
                            val resultBillingResult = results.receive()
                            when (resultBillingResult.responseCode) {
                                BillingClient.BillingResponseCode.OK -> {
                                    log("onBillingSetupFinished successfully")
                                    onConnected()
                                }
                                BillingClient.BillingResponseCode.BILLING_UNAVAILABLE,
                                BillingClient.BillingResponseCode.SERVICE_TIMEOUT -> {
                                    // These response codes are only logged
                                    log(resultBillingResult.billingResultMessage())
                                }
                                BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                                    // Service disconnected before setup finished
                                    throw BRException(resultBillingResult)
                                }
                                else -> {
                                    val exception = BRException(resultBillingResult)

                                    // These response codes are reported before failing
                                    exception.reportError()
                                    throw exception
                                }
                            }
                        }
                    }
                }

                connecting.set(false)
            }
        }
    }

    private fun log(message: String) {
        Log.d(TAG, message)
    }

    companion object {
        private const val TAG = "BillingConnection"

        /**
         * Delay before reconnecting to the Google Play client
         */
        const val SERVICE_RECONNECT_DELAY_MS = 8 * 1000L
    }

}

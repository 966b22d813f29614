/*
 * Drives the pro purchase screen: it loads store product details and free-trial availability,
 * checks a chosen product with the server, then starts the store purchase flow. init registers
 * this helper with the billing model and starts both loads. Model callbacks, finished loads and
 * purchase attempts all end in refreshState, which derives one PurchaseState from the model plus
 * the local buying and waitingForConnection flags and hands it to the listener. openPurchaseDialog
 * records the chosen product so that the load and reconnect paths can reopen it once details or
 * connectivity arrive.
 */
package unnamed

import com.afollestad.materialdialogs.MaterialDialog
import dralalio.launcher.R
import dralalio.launcher.backend.model.common.CheckSkuRequest
import dralalio.launcher.core.AppComponent
import dralalio.launcher.core.CoreScope
import dralalio.launcher.purchase.ui.PurchaseProActivity
import dralalio.launcher.util.BRException
import dralalio.launcher.util.LauncherUtil
import dralalio.launcher.util.ServerConnectionException
import dralalio.launcher.util.StoreUtil
import com.android.billingclient.api.SkuDetails
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import dralalio.launcher.ui.ImmersiveActivity
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * subSkuIds are queried as subscriptions and iapSkuIds as one-time products, and both results land
 * in skuDetailsMap.
 */
class PurchaseHelper(
    private val appCore: AppComponent,
    private val stateListener: PurchaseStateListener,
    private val activity: PurchaseProActivity,
    private val subSkuIds: List<String>,
    private val iapSkuIds: List<String>
) : PurchaseModel.PurchaseListener,
    PurchaseModel.StateListener {

    /**
     * Never stored: getState recomputes it on each refreshState.
     */
    enum class PurchaseState {
        NONE,
        BUYING,
        BOUGHT_NOTHING,
        BOUGHT_SOMETHING,
        WAITING_FOR_CONNECTION,
        VERIFICATION_RUNNING,
        VERIFICATION_FAILED,
        BILLING_CLIENT_NOT_READY
    }

    interface PurchaseStateListener {
        /**
         * Called on every refreshState, so the same state can arrive several times in a row.
         */
        fun onStateChanged(s: PurchaseState)
    }

    private val billingManager = appCore.purchaseModel
    private val delayer = appCore.iconCache

    /**
     * Keyed by sku from both queries; a subscription sharing a sku with a one-time product
     * overwrites it, because subscriptions are written last.
     */
    val skuDetailsMap = hashMapOf<String, SkuDetails>()
    /**
     * Held so that a new load cancels the one still running rather than running beside it.
     */
    private var skuJob: Job? = null
    private var freeTrialJob: Job? = null

    /**
     * Set only when at least one detail arrived, so an empty result lets the next loadSkuDetails
     * call query again.
     */
    private var skuDetailsLoaded = false

    private var subFreeTrialAvailable = false
    private var freeTrialLoaded = false

    private var buying = false
    private var waitingForConnection = false
    /**
     * The last product picked; the load and reconnect paths reopen it, and nothing here clears it.
     */
    private var selectedSkuId: String? = null

    /**
     * Setting it overrides what loadFreeTrialState found, though a load still running can write
     * over it afterwards.
     */
    var isSubFreeTrialAvailable: Boolean
        get() = subFreeTrialAvailable
        set(value) {
            subFreeTrialAvailable = value
        }

    /**
     * Checks run in order: billing not ready wins over everything; otherwise a subscription or a
     * pending reconnect gives WAITING_FOR_CONNECTION. For example, ready, not subscribed, not
     * waiting, no verification in progress or failed, no purchases and buying true gives BUYING.
     */
    private fun getState(): PurchaseState {
        return when {
            !billingManager.isReady -> PurchaseState.BILLING_CLIENT_NOT_READY
            !billingManager.isSubscribed && !waitingForConnection -> {
                when {
                    billingManager.isVerificationFailed -> PurchaseState.VERIFICATION_FAILED
                    billingManager.isVerificationRunning -> PurchaseState.VERIFICATION_RUNNING
                    else -> {
                        val purchaseState = billingManager.state
                        val hasInapp = purchaseState.hasIapPurchases
                        val hasSub = purchaseState.hasSubscriptionPurchases
                        when {
                            hasInapp || hasSub -> PurchaseState.BOUGHT_SOMETHING
                            buying -> PurchaseState.BUYING
                            else -> PurchaseState.BOUGHT_NOTHING
                        }
                    }
                }
            }
            else -> PurchaseState.WAITING_FOR_CONNECTION
        }
    }

    private fun loadSkuDetails() {
        // Once details are in, repeated init calls skip the query.
        if (skuDetailsLoaded) return

        skuJob?.cancel()
        skuJob = activity.launch {
            LauncherUtil.retryBillingOperation {
                try {
                    val iapSkuDetails = billingManager.querySkuDetails(iapSkuIds, false)
                    val subSkuDetails = billingManager.querySkuDetails(subSkuIds, true)
                    for (skuDetail in iapSkuDetails + subSkuDetails) {
                        skuDetailsMap[skuDetail.sku] = skuDetail
                    }
                } catch (e: BRException) {
                    if (e.isRetryable())
                        delayer.waitForInternet()
                    throw e
                }
            }

            if (skuDetailsMap.isNotEmpty())
                skuDetailsLoaded = true

            // Cleared here because openPurchaseDialog sets it while offline and this load is one
            // way back.
            waitingForConnection = false
            refreshState()

            // Reopens a product the user picked before details arrived, but only if the load
            // actually produced details.
            selectedSkuId?.let {
                if (skuDetailsLoaded)
                    openPurchaseDialog(it)
            }
        }
    }

    private fun loadFreeTrialState() {
        if (freeTrialLoaded)
            return

        freeTrialJob?.cancel()
        freeTrialJob = activity.launch {
            LauncherUtil.retryBillingOperation {
                try {
                    // Runs the check on Dispatchers.Default within appCore's coroutine context,
                    // then assigns on the launching context.
                    subFreeTrialAvailable = withContext(appCore.coroutineContext + Dispatchers.Default) {
                        billingManager.isFreeTrialAvailable()
                    }
                } catch (e: BRException) {
                    if (!e.isRetryable())
                        throw e
                    delayer.waitForInternet()
                    freeTrialJob?.cancel()
                    throw e
                }
            }

            // Reached only after retryBillingOperation returns normally, so a failure that escapes
            // it leaves the flag unset.
            freeTrialLoaded = true
            waitingForConnection = false
            refreshState()
        }
    }

    fun refreshState() {
        // The listener is expected to touch UI, so every caller must already be on the main
        // thread.
        LauncherUtil.assertMainThread()
        stateListener.onStateChanged(getState())
    }

    override fun onChanged() {
        refreshState()
    }

    fun registerListeners() {
        billingManager.removePurchaseListener(this)
        billingManager.removeStateListener(this)
    }

    fun init() {
        // Order matters: purchases are refreshed and listeners attached before the first state is
        // emitted and the loads start.
        billingManager.refreshPurchases()
        billingManager.addPurchaseListener(this)
        billingManager.addListener(this as PurchaseModel.StateListener)
        refreshState()
        loadSkuDetails()
        loadFreeTrialState()
    }

    fun setBuying(buying: Boolean) {
        this.buying = buying
    }

    fun openPurchaseDialog(sku: String) {
        // Stored before any check so that every retry path below can reopen this same product.
        selectedSkuId = sku
        LauncherUtil.prepareActivity(activity)

        val skuDetails = skuDetailsMap[sku]
        if (skuDetailsLoaded && skuDetails != null) {
            if (StoreUtil.isVersionBlacklisted(appCore.remoteConfig)) {
                MaterialDialog(activity).apply {
                    title(text = String.format(context.getString(R.string.update_prompt_title), context.getString(R.string.app_name_untranslated)))
                    positiveButton(R.string.update_prompt_positive) {
                        StoreUtil.openDownloadLink(appCore, null)
                    }
                    negativeButton(android.R.string.cancel)
                    show()
                }
            } else {
                // Set before the server check so the listener shows BUYING while the request is in
                // flight.
                buying = true
                refreshState()

                activity.launch {
                    try {
                        // Serialised as JSON and posted; the response is closed unread, so only a
                        // ServerConnectionException changes the outcome.
                        val checkRequest = CheckSkuRequest(sku, 373.toString())
                        val body = appCore.json.encodeToString(CheckSkuRequest.serializer(), checkRequest)
                            .toRequestBody("application/json; charset=utf-8".toMediaType())

                        val request = Request.Builder()
                            .url("https://launcher.example/api/check-sku")
                            .post(body)
                            .build()
                        withContext(Dispatchers.IO) {
                            billingManager.executeRequest(request).close()
                        }
                    } catch (e: ServerConnectionException) {
                        // Online but the server is unreachable: report it and stop. Offline: wait
                        // for connectivity, then reopen the dialog for the stored product.
                        if (delayer.isConnected()) {
                            if (!activity.isDestroyed) {
                                MaterialDialog(activity).apply {
                                    title(R.string.purchase_not_completed)
                                    message(R.string.error_no_server_connection)
                                    positiveButton(android.R.string.ok)
                                    show()
                                }
                            }

                            setBuying(false)
                            refreshState()
                            return@launch
                        } else {
                            buying = false
                            waitingForConnection = true
                            refreshState()
                            delayer.waitForInternet()
                            waitingForConnection = false
                            selectedSkuId?.let {
                                openPurchaseDialog(it)
                            }
                            refreshState()
                            return@launch
                        }
                    }

                    // Waits for any purchase job the activity already has running before starting
                    // another flow.
                    activity.purchaseJob?.join()

                    // Adds a product-specific event for the two known product ids; the general
                    // event below is always logged.
                    when (billingManager.findProductId(sku)) {
                        ProductIds.PRO_IAP -> appCore.analytics.logEvent("pro_purchase_flow_iap_open")
                        ProductIds.PRO_SUB -> appCore.analytics.logEvent("pro_purchase_flow_sub_open")
                        else -> {}
                    }
                    appCore.analytics.logEvent("pro_purchase_flow_open")

                    try {
                        billingManager.launchPurchaseFlow(activity, skuDetails)
                    } catch (e: BRException) {
                        // A non-retryable error while online just ends the attempt; any other
                        // failure waits for connectivity and then reopens the dialog.
                        if (!e.isRetryable() && delayer.isConnected()) {
                            buying = false
                            refreshState()
                            return@launch
                        }
                        buying = false
                        waitingForConnection = true
                        refreshState()
                        delayer.waitForInternet()
                        waitingForConnection = false
                        selectedSkuId?.let {
                            openPurchaseDialog(it)
                        }
                        refreshState()
                    }
                }
            }

        } else {
            // Details are missing: online, show an error and reload, which reopens the dialog
            // through selectedSkuId; offline, mark waiting and block until connectivity returns.
            if (delayer.isConnected()) {
                ErrorReporter.showUnknownError(activity)
                loadSkuDetails()
            } else {
                activity.launch {
                    waitingForConnection = true
                    refreshState()
                    delayer.waitForInternet()
                }
            }
        }
    }

    override fun onStateChanged(s: PurchaseModel.State) {
        // Once the model reports purchases loaded, the attempt counts as finished and getState
        // moves on from BUYING.
        if (s.isPurchasesLoaded)
            buying = false

        refreshState()
    }
}

/**
 * Readies [activity] for the dialogs and the store's purchase flow that open over it: its system bars stay
 * shown while they are up.
 */
private fun LauncherUtil.prepareActivity(activity: ImmersiveActivity) {
    activity.setImmersiveEnabled(false)
}

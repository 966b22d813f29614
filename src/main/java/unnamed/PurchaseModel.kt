package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.auth0.android.jwt.DecodeException
import com.auth0.android.jwt.JWT
import dralalio.launcher.backend.model.common.LoginRequest
import dralalio.launcher.backend.model.common.LoginResponse
import dralalio.launcher.core.CoreSession
import dralalio.launcher.util.BRException
import dralalio.launcher.util.DIDException
import dralalio.launcher.util.PVException
import dralalio.launcher.util.SIException
import dralalio.launcher.util.ServerConnectionException
import dralalio.launcher.util.verifyJwt
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerializationException
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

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
            if (t.isRetryable()) {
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
                connectivity.waitForInternet()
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
            purchase.index,
            (purchase.flags and 0x10.inv())
                    or 1
                    or 2
                    or 8
                    or 4
        )
    }
}

/**
 * The Pro purchases: the store's billing client, the purchases kept in the Purchase table, their
 * verification (a token of the backend per purchase, and the acknowledgement to the store) and the
 * [State] every Pro check reads.
 *
 * Flags of a stored purchase: 1 owned at the store, 2 has a token of the backend, 4 acknowledged,
 * 8 restored (bought before this install; no completion prompt), 16 revoked (the store no longer owns it).
 */
class PurchaseModel(private val core: CoreSession) : PurchasesUpdatedListener {

    /** Told when the verification of the purchases changes. */
    interface PurchaseListener {
        fun onChanged()
    }

    /** Told when the purchases change. */
    interface StateListener {
        fun onStateChanged(s: State)
    }

    /** How a coroutine body working for the model ([PurchaseObserverCollector]) reaches it. */
    class BillingScope(val purchaseModel: PurchaseModel)

    /** The stored purchases, the products the store owns and those with a valid token of the backend. */
    class State(
        val purchases: List<PurchaseParams>,
        private val entitlements: PurchaseQuery.EntitlementResult,
        val isPurchasesLoaded: Boolean,
    ) {
        val hasIapPurchases: Boolean
            get() = PRO_IAP_SKU in entitlements.entitledIds

        val hasSubscriptionPurchases: Boolean
            get() = PRO_SUB_SKU in entitlements.entitledIds

        /** Pro is unlocked by a verified purchase of either product. */
        val isPro: Boolean
            get() = PRO_IAP_SKU in entitlements.verifiedIds || PRO_SUB_SKU in entitlements.verifiedIds

        // The names the Pro checks read it under
        val isUnlocked: Boolean
            get() = isPro
        val isProUnlocked: Boolean
            get() = isPro

        @JvmName("isProNow")
        fun isPro(): Boolean = isPro

        @JvmName("isProUnlockedNow")
        fun isProUnlocked(): Boolean = isPro

        fun isPurchased(): Boolean = isPro

        fun isProPurchased(): Boolean = isPro

        fun isMediaSupported(): Boolean = isPro

        fun hasSubscription(): Boolean = hasSubscriptionPurchases
    }

    private val context: Context = core.context

    /** What the verification waits on while offline. */
    internal val connectivity = core.iconCache

    /** The Purchase table. */
    val purchaseStore: PurchaseRepository = core.database.getSettingsDao()

    private val httpClient = OkHttpClient()

    private val billingClient: BillingClient = BillingClient.newBuilder(context)
        .setListener(this)
        .enablePendingPurchases()
        .build()

    internal val connection = BillingConnection(core, billingClient, ResultSupplier { refreshPurchases() })

    var state = State(emptyList(), PurchaseQuery.EntitlementResult(ArrayList(), ArrayList(), ArrayList()), false)
        private set

    /** The error of the last verification pass that failed; null once one succeeded. */
    var lastError: PVException? = null
        private set

    private var initialized = false
    private var verifying = false
    private var subscribed = false

    /** The purchases the store reported last. */
    @Volatile
    private var storePurchases: List<Purchase> = emptyList()

    private val purchaseListeners = ArrayList<PurchaseListener>()
    private val stateListeners = ArrayList<StateListener>()

    val isReady: Boolean
        get() = billingClient.isReady

    /** True while the verification waits for a connection. */
    val isSubscribed: Boolean
        get() = subscribed

    val isVerificationRunning: Boolean
        get() = verifying && !initialized

    val isVerificationFailed: Boolean
        get() = initialized && lastError != null

    // The names the Pro checks read the state under
    val pro: State
        get() = state
    val proStatus: State
        get() = state
    val license: State
        get() = state
    val purchases: State
        get() = state

    fun purchases(): State = state

    fun status(): State = state

    fun getProfile(): State = state

    @JvmName("stateNow")
    fun getState(): State = state

    init {
        core.launch(block = PurchaseObserverCollector(BillingScope(this), this))
    }

    fun getProProductId(): String = PRO_IAP_SKU

    fun getSubscriptionSku(): String = PRO_SUB_SKU

    fun findProductId(sku: String): ProductIds? = when (sku) {
        PRO_IAP_SKU -> ProductIds.PRO_IAP
        PRO_SUB_SKU -> ProductIds.PRO_SUB
        else -> null
    }

    fun findProductIds(sku: String): ProductIds? = findProductId(sku)

    /** A verified purchase whose completion was not seen yet (not a restored one). */
    fun hasCompletedPurchase(): Boolean =
        state.purchases.any { it.isActive() && it.flags and 2 == 2 && it.flags and 8 == 0 }

    fun hasFailedPurchase(): Boolean = isVerificationFailed

    fun addPurchaseListener(listener: PurchaseListener) {
        purchaseListeners.add(listener)
    }

    fun addListener(listener: PurchaseListener) = addPurchaseListener(listener)

    fun removePurchaseListener(listener: PurchaseListener) {
        purchaseListeners.remove(listener)
    }

    fun addListener(listener: StateListener) = addListener(listener, false)

    /** Adds [listener]; [notifyNow] tells it the current state at once. */
    fun addListener(listener: StateListener, notifyNow: Boolean) {
        stateListeners.add(listener)
        if (notifyNow) listener.onStateChanged(state)
    }

    fun removeStateListener(listener: StateListener) {
        stateListeners.remove(listener)
    }

    fun notifyPurchaseListeners() {
        for (listener in ArrayList(purchaseListeners)) listener.onChanged()
    }

    private fun notifyStateListeners() {
        for (listener in ArrayList(stateListeners)) listener.onStateChanged(state)
    }

    internal fun setError(error: PVException?) {
        lastError = error
    }

    internal fun setInitialized(initialized: Boolean) {
        this.initialized = initialized
    }

    internal fun setSubscribed(subscribed: Boolean) {
        this.subscribed = subscribed
    }

    internal fun setVerifying(verifying: Boolean) {
        this.verifying = verifying
    }

    /** Asks the store for the purchases it owns, compares them with the stored ones and reloads the state. */
    fun refreshPurchases() {
        core.launch {
            if (billingClient.isReady) {
                val inApp = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
                val subs = billingClient.queryPurchases(BillingClient.SkuType.SUBS)
                if (inApp.responseCode == BillingClient.BillingResponseCode.OK &&
                    subs.responseCode == BillingClient.BillingResponseCode.OK
                ) {
                    val owned = inApp.purchasesList.orEmpty() + subs.purchasesList.orEmpty()
                    CompareWithDatabaseLambda(this@PurchaseModel, owned)(this)
                }
            }
            purchaseObserver()
        }
    }

    /** Verifies the purchases again ([runPurchaseVerification]), then reloads the state. */
    fun refresh() {
        if (verifying) return
        verifying = true
        initialized = false
        notifyPurchaseListeners()
        core.launch {
            runPurchaseVerification(Ref.LongRef().apply { element = 2000L }, Ref.IntRef(), Ref.IntRef())
            purchaseObserver()
        }
    }

    /** Reads the stored purchases, works out what they entitle to ([PurchaseQuery]) and tells the listeners. */
    suspend fun purchaseObserver() {
        val stored = withContext(Dispatchers.IO) { purchaseStore.getPurchases() }
        val entitlements = withContext(Dispatchers.Default) {
            PurchaseQuery.calculateEntitlements(this@PurchaseModel, core, stored)
        }
        state = State(stored, entitlements, true)
        notifyStateListeners()
    }

    /** Stores [purchase] and reloads the state. */
    suspend fun purchasesFlow(purchase: PurchaseParams) {
        withContext(Dispatchers.IO) { purchaseStore.refreshPurchases(listOf(purchase)) }
        purchaseObserver()
    }

    /**
     * Brings the stored purchases in line with [purchases], those the store owns: new ones are stored,
     * owned ones are no longer revoked and those the store no longer owns are. True when purchases are left
     * to verify.
     */
    fun verifyPurchases(purchases: List<Purchase>): Boolean {
        storePurchases = purchases
        val stored = purchaseStore.getPurchases().associateBy { it.index }
        val owned = purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
            .map { BillingItemWrapper(it) }
        val added = ArrayList<OwnedPurchase>()
        for (item in owned) {
            val row = stored[item.commitHash]
            if (row == null) {
                added += PurchaseParams(item.branch, item.commitHash, item.buildTime, item.versionName, "", 1)
            } else if (!row.isActive()) {
                purchaseStore.updatePurchaseFlags(row.index, (row.flags and 0x10.inv()) or 1)
            }
        }
        if (added.isNotEmpty()) purchaseStore.refreshPurchases(added)
        val ownedTokens = owned.mapTo(HashSet()) { it.commitHash }
        for (row in stored.values) {
            if (row.isActive() && row.index !in ownedTokens) {
                purchaseStore.updatePurchaseFlags(row.index, row.flags or 0x10)
            }
        }
        return purchases.any { it.purchaseState != Purchase.PurchaseState.PURCHASED } ||
                owned.any { item -> stored[item.commitHash]?.let { it.flags and 6 != 6 } ?: true }
    }

    /**
     * One verification pass: every purchase the store owns gets a token of the backend issued to this
     * device and is acknowledged to the store. Throws [PVException] for the first one that fails. Nothing
     * is left to do once a pass succeeded ([verified]).
     */
    suspend fun purchaseObserverCollector(verified: Boolean) {
        if (verified) return
        val stored = purchaseStore.getPurchases().associateBy { it.index }
        val updated = ArrayList<OwnedPurchase>()
        val restored = ArrayList<OwnedPurchase>()
        for (purchase in storePurchases) {
            if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
                throw PVException(2, PurchaseInfo(purchase), null)
            }
            val row = stored[purchase.purchaseToken] ?: continue
            if (!row.isActive()) continue
            var jwt = row.token
            var flags = row.flags
            if (flags and 2 == 0 || jwt == null || !isValidToken(jwt)) {
                jwt = requestToken(purchase)
                flags = flags or 2
            }
            val acknowledged = purchase.isAcknowledged
            if (!acknowledged) acknowledge(purchase)
            val item = BillingItemWrapper(purchase)
            val row2 = PurchaseParams(item.branch, item.commitHash, item.buildTime, item.versionName, jwt, flags or 4)
            if (acknowledged && row.flags and 4 == 0) {
                restored += row2
            } else if (row2.flags != row.flags || jwt != row.token) {
                updated += row2
            }
        }
        if (updated.isNotEmpty() || restored.isNotEmpty()) restorePurchasesSuspend(updated + restored, restored)
    }

    private fun isValidToken(jwt: String): Boolean = try {
        !JWT(jwt).verifyJwt(unnamed.BillingScope(context, core.preferences)).isExpired(3_600L)
    } catch (e: DecodeException) {
        false
    } catch (e: SIException) {
        false
    } catch (e: DIDException) {
        false
    }

    /** Asks the backend for the token of [purchase], issued to this device, and checks it. */
    private fun requestToken(purchase: Purchase): String {
        val keys = unnamed.BillingScope(context, core.preferences)
        val body = core.json.encodeToString(
            LoginRequest.serializer(),
            LoginRequest(purchase.purchaseToken, purchase.sku, keys.did)
        ).toRequestBody(JSON_MEDIA_TYPE)
        val request = Request.Builder().url(LOGIN_URL).post(body).build()
        val response = try {
            executeRequest(request).use { core.json.decodeFromString(LoginResponse.serializer(), it.body!!.string()) }
        } catch (e: ServerConnectionException) {
            throw PVException(if (!connectivity.isConnected()) 0 else if (e.isRetryable) 3 else 6, PurchaseInfo(purchase), e)
        } catch (e: IOException) {
            throw PVException(if (!connectivity.isConnected()) 0 else 3, PurchaseInfo(purchase), e)
        } catch (e: SerializationException) {
            throw PVException(6, PurchaseInfo(purchase), e)
        }
        val token = response.signInToken
            ?: throw PVException(6, PurchaseInfo(purchase), IllegalStateException(response.err ?: "No token received."))
        try {
            JWT(token).verifyJwt(keys)
        } catch (e: DecodeException) {
            throw PVException(6, PurchaseInfo(purchase), e)
        } catch (e: SIException) {
            throw PVException(6, PurchaseInfo(purchase), e)
        } catch (e: DIDException) {
            throw PVException(6, PurchaseInfo(purchase), e)
        }
        return token
    }

    private suspend fun acknowledge(purchase: Purchase) = withContext(Dispatchers.Main) {
        suspendCancellableCoroutine<Unit> { cont ->
            val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
            billingClient.acknowledgePurchase(params, PurchaseAckListener(cont, this@PurchaseModel, purchase))
        }
    }

    /**
     * Sends [request] to the backend, or to the server the setting [KEY_BACKEND_URL] names. A failed
     * request or an error answer throws [ServerConnectionException].
     */
    fun executeRequest(request: Request): Response {
        val response = try {
            httpClient.newCall(toBackend(request)).execute()
        } catch (e: IOException) {
            throw ServerConnectionException(true, e)
        }
        if (!response.isSuccessful) {
            response.close()
            throw ServerConnectionException(response.code >= 500, message = "Server answered ${response.code}")
        }
        return response
    }

    private fun toBackend(request: Request): Request {
        val base = core.preferences.getString(KEY_BACKEND_URL, null)?.toHttpUrlOrNull() ?: return request
        val url = request.url.newBuilder().scheme(base.scheme).host(base.host).port(base.port).build()
        return request.newBuilder().url(url).build()
    }

    suspend fun querySkuDetails(skus: List<String>, subscription: Boolean): List<SkuDetails> =
        suspendCancellableCoroutine { cont ->
            val params = SkuDetailsParams.newBuilder()
                .setSkusList(skus)
                .setType(if (subscription) BillingClient.SkuType.SUBS else BillingClient.SkuType.INAPP)
                .build()
            billingClient.querySkuDetailsAsync(params) { result, details ->
                if (result.responseCode == BillingClient.BillingResponseCode.OK) cont.resume(details.orEmpty())
                else cont.resumeWithException(BRException(result))
            }
        }

    /** Whether the subscription offers a free trial, which is for those who never subscribed. */
    suspend fun isFreeTrialAvailable(): Boolean =
        querySkuDetails(listOf(PRO_SUB_SKU), true).any { it.freeTrialPeriod.isNotEmpty() } &&
                state.purchases.none { it.sku == PRO_SUB_SKU }

    /** Starts the store's purchase flow for [skuDetails]; its outcome comes to [onPurchasesUpdated]. */
    fun launchPurchaseFlow(activity: Activity, skuDetails: SkuDetails) {
        val params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
        val result = billingClient.launchBillingFlow(activity, params)
        if (result.responseCode != BillingClient.BillingResponseCode.OK) throw BRException(result)
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK,
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> refreshPurchases()
            // The flow ended without a purchase
            else -> notifyStateListeners()
        }
    }

    /** Opens the store's page to manage the Pro subscription. */
    fun openSubscriptionSettings(activity: Context) {
        val uri = Uri.parse("https://play.google.com/store/account/subscriptions?sku=$PRO_SUB_SKU&package=${context.packageName}")
        activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
    }

    companion object {
        const val PRO_IAP_SKU = "pro_iap"
        const val PRO_SUB_SKU = "pro_sub"

        /** The setting that sends the backend requests to another server (its base URL) instead of the code's. */
        const val KEY_BACKEND_URL = "dralalio.launcher.key.BACKEND_URL"

        private const val LOGIN_URL = "https://launcher.example/api/login"
        private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()
    }
}

/** What handles the outcome of the store's purchase flows: the purchase model. */
typealias PurchaseUpdateHandler = PurchasesUpdatedListener

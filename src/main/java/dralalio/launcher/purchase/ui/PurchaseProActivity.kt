/*
 * Hosts the screen for buying the pro upgrade or the subscription and swaps its content to follow
 * the purchase state reported by PurchaseHelper. onCreate reads both product ids from the
 * PurchaseModel and builds the helper, which reports each change through onStateChanged. Inside a
 * mutex, onStateChanged picks a locked or unlocked background and an optional sheet for that
 * state. Background and sheet get onEnter and onExit calls from both the activity lifecycle and
 * state changes. The purchase actions and the product detail getters pass the stored product ids
 * to the helper.
 */
package dralalio.launcher.purchase.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.util.LazyView
import dralalio.launcher.util.DecorViewSupplier
import dralalio.launcher.util.SwitchCaseException
import dralalio.launcher.util.VersionChecks
import com.android.billingclient.api.SkuDetails
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import unnamed.BoughtNothingSheet
import unnamed.PurchaseHelper
import unnamed.PurchaseHelper.PurchaseState.BILLING_CLIENT_NOT_READY
import unnamed.PurchaseHelper.PurchaseState.BOUGHT_NOTHING
import unnamed.PurchaseHelper.PurchaseState.BOUGHT_SOMETHING
import unnamed.PurchaseHelper.PurchaseState.BUYING
import unnamed.PurchaseHelper.PurchaseState.VERIFICATION_FAILED
import unnamed.PurchaseHelper.PurchaseState.VERIFICATION_RUNNING
import unnamed.PurchaseHelper.PurchaseState.WAITING_FOR_CONNECTION
import unnamed.PurchaseModel
import unnamed.PurchaseSheet
import unnamed.ThemeHelper
import unnamed.VerificationFailedSheet
import unnamed.VerificationRunningSheet
import unnamed.WaitingForConnectionSheet
import unnamed.BillingNotReadySheet
import dralalio.launcher.ui.ImmersiveActivity
import dralalio.launcher.purchase.ui.PurchaseScreen
import dralalio.launcher.purchase.ui.ProUnlockedBackground
import dralalio.launcher.purchase.ui.ProLockedBackground

class PurchaseProActivity : ImmersiveActivity(), PurchaseHelper.PurchaseStateListener {

    companion object {
        fun openPurchaseScreen(appComponent: AppComponent, activity: Activity) {
            appComponent.statsTracker().logEvent("pro_activity_open")
            // The second event name depends on the stored profile: "pro_activity_purchased_open"
            // when it reports a purchase, otherwise "pro_activity_open" again.
            val analyticsKey = if (appComponent.getPurchaseModel().getProfile().isPurchased())
                "pro_activity_purchased_open" else "pro_activity_open"
            appComponent.statsTracker().logEvent(analyticsKey)

            activity.startActivity(Intent(activity, PurchaseProActivity::class.java))
            // The new screen slides in from the bottom while the calling activity slides out
            // toward the top.
            activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top)
        }

        fun start(appComponent: AppComponent, activity: Activity) = openPurchaseScreen(appComponent, activity)

        fun launch(appComponent: AppComponent, activity: Activity) = openPurchaseScreen(appComponent, activity)
    }

    lateinit var presenter: PurchaseHelper
        private set

    /**
     * Last state applied by onStateChanged, compared there so that a repeated state does not
     * rebuild the screen.
     */
    private var purchaseState: PurchaseHelper.PurchaseState = PurchaseHelper.PurchaseState.NONE
    private var uiState = UiState.NONE
    /**
     * Stays false until the delayed job in onStart sets it; until then onStateChanged returns at
     * once.
     */
    private var uiVisible = false

    private lateinit var purchaseModel: PurchaseModel
    private lateinit var launcherApp: AppComponent

    private lateinit var proProductId: String
    private lateinit var subscriptionProductId: String

    // Serializes the state transitions of the purchase screen
    private val visibilityFlow = Mutex()
    /**
     * Current background; null before the first applied state and whenever the ui state is NONE.
     */
    private var contentController: PurchaseScreen? = null

    /**
     * Resolves R.id.root_view from the window's decor view; rootView reads it and casts it to
     * ViewGroup.
     */
    private val rootViewLazy = LazyView<View>(
        viewProvider = DecorViewSupplier(this),
        viewId = R.id.root_view
    )
    /**
     * Sheet for the current purchase state; null for states that show no sheet.
     */
    private var stateHandler: PurchaseSheet? = null
    var purchaseJob: Job? = null
        private set

    /**
     * On Oreo and later, the light navigation bar flag is added only when ThemeHelper.isDarkText
     * is false; the hide-navigation layout flag is always added. Before Oreo the result is just
     * SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION.
     */
    override val extraFlags: Int get() {
        var flags = 0
        if (VersionChecks.isAtLeastOreo) {
            if (!ThemeHelper.isDarkText(this)) {
                flags = flags or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
            }
        }

        flags = flags or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        return flags
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_purchase_pro_base)

        launcherApp = LauncherApplication.getAppComponent(this)
        purchaseModel = launcherApp.getPurchaseModel()

        // Both ids must be set here before proDetails, subscriptionDetails or either purchase
        // method runs, because they are lateinit.
        proProductId = purchaseModel.getProProductId()
        subscriptionProductId = purchaseModel.getSubscriptionSku()

        // The subscription id goes in the first list and the pro id in the second.
        presenter = PurchaseHelper(
                launcherApp,
                this,
                this,
                listOf(subscriptionProductId),
                listOf(proProductId)
        )
    }

    override fun onStart() {
        super.onStart()

        if (!uiVisible) {
            // Purchase states are shown only after a short delay on the first start
            launch {
                delay(800L)
                uiVisible = true
                // Asks the helper for the state again, since any state reported during the delay
                // was dropped.
                presenter.refreshState()
            }
        }

        contentController?.onEnter()
        presenter.init()
    }

    override fun onStop() {
        super.onStop()
        contentController?.onExit()
        presenter.registerListeners()
    }

    /**
     * Looks up the pro product in the helper's detail map; null while that id has no entry.
     */
    val proDetails: SkuDetails?
        get() = presenter.skuDetailsMap[proProductId]

    fun launchProPurchase() {
        presenter.openPurchaseDialog(proProductId)
    }

    fun launchSubscriptionPurchase() {
        presenter.openPurchaseDialog(subscriptionProductId)
    }

    val subscriptionDetails: SkuDetails?
        get() = presenter.skuDetailsMap[subscriptionProductId]

    val rootView: ViewGroup
        get() = rootViewLazy.value as ViewGroup

    /** Where the sheets ([PurchaseSheet]) are added. */
    fun sheetContainer(): ViewGroup = rootView

    override fun onStateChanged(newState: PurchaseHelper.PurchaseState) {
        if (!uiVisible) {
            // State changes before the ui is visible are ignored
            return
        }

        // Each change starts a new coroutine. The mutex makes their updates run one at a time, and
        // the job of the newest change is kept in purchaseJob.
        purchaseJob = launch {
            visibilityFlow.withLock {
                if (purchaseState != newState) {
                    purchaseState = newState
                    // The old sheet is exited as soon as the state changes, even when the
                    // background stays.
                    stateHandler?.onExit()

                    val newUiState = toUiState(newState)
                    // The background is rebuilt only when the state crosses between locked and
                    // unlocked. For example, going from BOUGHT_NOTHING to VERIFICATION_RUNNING
                    // keeps the locked background and only replaces the sheet.
                    if (uiState != newUiState) {
                        uiState = newUiState
                        contentController?.onExit()
                        contentController?.hide()
                        contentController = when (newUiState) {
                            UiState.NONE -> null
                            UiState.LOCKED -> ProLockedBackground(this@PurchaseProActivity)
                            UiState.UNLOCKED -> ProUnlockedBackground(
                                    this@PurchaseProActivity,
                                    purchaseModel.purchaseStore,
                                    purchaseModel
                            )
                            else -> throw SwitchCaseException(newUiState.name)
                        }
                        contentController?.show()

                        contentController?.onEnter()
                    }

                    stateHandler = createStateHandler(newState)
                }
            }
            // Runs after the lock is released and for every call that passes the uiVisible check,
            // including one that repeats the current state.
            stateHandler?.onEnter()
        }
    }

    enum class UiState {
        NONE, UNLOCKED, LOCKED
    }

    private fun toUiState(newState: PurchaseHelper.PurchaseState): UiState {
        // Only BOUGHT_SOMETHING unlocks; every other state, NONE included, maps to LOCKED.
        if (newState == BOUGHT_SOMETHING) {
            return UiState.UNLOCKED
        }

        return UiState.LOCKED
    }

    private fun createStateHandler(state: PurchaseHelper.PurchaseState): PurchaseSheet? {
        return when (state) {
            BOUGHT_NOTHING -> BoughtNothingSheet(this)
            // Owning the product, or a purchase in progress, shows no sheet over the background.
            BOUGHT_SOMETHING, BUYING -> null
            WAITING_FOR_CONNECTION -> WaitingForConnectionSheet(this, launcherApp.connectivityManager)
            VERIFICATION_RUNNING -> VerificationRunningSheet(this)
            VERIFICATION_FAILED -> VerificationFailedSheet(this, purchaseModel)
            BILLING_CLIENT_NOT_READY -> BillingNotReadySheet(this)
            else -> throw SwitchCaseException(state.toString())
        }
    }
}

/*
 * Decides whether a page of media apps appears on the home screen. It shows only while the page's
 * item list is non-empty, the purchase state supports media, and a wired headset or Bluetooth A2DP
 * output is present, or a feature flag forces it. Purchase-state and page-change callbacks run
 * updateSuggestions, which recomputes eligibility and registers or unregisters a broadcast
 * receiver. The receiver and an initial device scan set the plugged and Bluetooth flags, and each
 * change re-runs updateMediaVisibility. That method toggles mediaActive, which gates items and
 * getItemMenu, and pushes the page's items to the screen.
 */
package unnamed

import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioDeviceInfo
import android.media.AudioManager
import dralalio.launcher.core.AppComponent
import dralalio.launcher.util.FeatureFlags
import dralalio.launcher.util.SwitchCaseException
import dralalio.launcher.util.VersionChecks
import dralalio.launcher.util.reportErrorWithContext

class HeadsetMediaController(
    appComponent: AppComponent,
    screen: HomeScreen
) : MediaControllerBase(appComponent, screen), PurchaseModel.StateListener, Search.SearchListener {

    private val mostUsedPage = appComponent.saveManager.pageManager
    /**
     * Null below API 22, so checkAudioDevices finds no devices and the flags then come only from
     * broadcasts.
     */
    private val audioManager = if (VersionChecks.sdkAtLeast22) {
        appComponent.context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
    } else {
        null
    }
    private val alwaysShowHeadsetMedia = FeatureFlags.alwaysShowHeadsetMedia

    /**
     * Last result of updateMediaVisibility; items and getItemMenu read it, so both go empty or
     * null while it is false.
     */
    private var mediaActive = false
    /**
     * Keeps the receiver registered at most once and unregistered only when registered, since
     * Android throws when unregistering a receiver it does not hold.
     */
    private var receiverRegistered = false

    private var headsetEligible = false
    private var bluetoothConnected = false
    private var headsetPlugged = false

    private val headsetReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED -> {
                    // A missing extra counts as disconnected.
                    val state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED)
                    setBluetoothConnected(state == BluetoothProfile.STATE_CONNECTED)
                }
                BluetoothAdapter.ACTION_STATE_CHANGED -> {
                    // The default STATE_ON makes a missing extra a no-op; only adapter off clears
                    // the flag, while turning the adapter on waits for an A2DP connection
                    // broadcast.
                    val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON)
                    if (state == BluetoothAdapter.STATE_OFF) setBluetoothConnected(false)
                }
                else -> when (val switchCase = intent.action) {
                    Intent.ACTION_HEADSET_PLUG -> {
                        // State 0 means unplugged and 1 plugged; any other value, including -1
                        // when the extra is missing, falls through to the error report.
                        when (val state = intent.getIntExtra("state", -1)) {
                            0, 1 -> {
                                setHeadsetPlugged(state == 1)
                                // Returning here skips the error report below.
                                return
                            }
                        }
                        reportErrorWithContext(SwitchCaseException(intent.getIntExtra("state", -1)))
                    }
                    else -> reportErrorWithContext(SwitchCaseException(switchCase))
                }
            }
        }
    }

    init {
        appComponent.purchaseModel.addListener(this)
        appComponent.search.addListener(this)
    }

    private fun checkAudioDevices() {
        var plugged = false
        var bluetooth = false
        // getDevices needs API 23; earlier versions leave both flags false.
        val devices = if (VersionChecks.sdkAtLeast23) audioManager?.getDevices(AudioManager.GET_DEVICES_OUTPUTS) else null
        if (devices != null) {
            for (device in devices) {
                when (device.type) {
                    AudioDeviceInfo.TYPE_WIRED_HEADSET,
                    AudioDeviceInfo.TYPE_WIRED_HEADPHONES -> plugged = true
                    AudioDeviceInfo.TYPE_BLUETOOTH_A2DP -> bluetooth = true
                }
            }
        }

        // Each setter triggers a visibility update only if its flag actually changed.
        setHeadsetPlugged(plugged)
        setBluetoothConnected(bluetooth)
        // With the flag on, devices do not affect visibility, so the setters may not have called
        // updateMediaVisibility; this call applies current eligibility anyway.
        if (alwaysShowHeadsetMedia) {
            updateMediaVisibility()
        }
    }

    private fun setBluetoothConnected(connected: Boolean) {
        if (connected != bluetoothConnected) {
            bluetoothConnected = connected
            updateMediaVisibility()
        }
    }

    private fun setHeadsetPlugged(connected: Boolean) {
        if (connected != headsetPlugged) {
            headsetPlugged = connected
            updateMediaVisibility()
        }
    }

    private fun updateMediaVisibility() {
        // Example: eligible, Bluetooth off, headset plugged gives true; not eligible gives false
        // whatever devices are present.
        val shouldShow = headsetEligible && (bluetoothConnected || headsetPlugged || alwaysShowHeadsetMedia)
        // Returning early means the tutorial prompt and the screen refresh run only when
        // visibility flips.
        if (mediaActive == shouldShow) return
        mediaActive = shouldShow
        if (shouldShow && core.preferences.getBoolean("dralalio.launcher.key.SHOW_MEDIA_TUTORIAL", true)) {
            screen.promptScheduler.show(PromptType.MEDIA_EXPLANATION)
        }
        // Runs on both show and hide; the items getter then yields either the page's list or an
        // empty one.
        screen.addItemsAndExplain(mostUsedPage.items)
    }

    private fun updateSuggestions() {
        // True until the preference is written below.
        val migrate = !core.preferences.getBoolean("dralalio.launcher.key.MEDIA_SUGGESTIONS_SET", false)
        if (migrate && core.purchaseModel.state.isMediaSupported()) {
            // One-time seeding with the highest-ranked app of item type 10
            val mostFrequentlyUsedApp = core.appsPage.getItems()
                .filter { it.itemType == 10L }
                .maxByOrNull { it.rank }
            // The flag is stored even when no app matches, so seeding runs at most once; while
            // media is unsupported it stays unset and is retried on later calls.
            core.preferences.edit().putBoolean("dralalio.launcher.key.MEDIA_SUGGESTIONS_SET", true).apply()
            if (mostFrequentlyUsedApp != null) {
                mostUsedPage.upsertItem(mostFrequentlyUsedApp)
            }
        }
        val newHeadsetEligible = mostUsedPage.items.isNotEmpty() && core.purchaseModel.state.isMediaSupported()
        if (headsetEligible != newHeadsetEligible) {
            // Assigned before registering because registerHeadsetReceiver returns early when not
            // eligible.
            headsetEligible = newHeadsetEligible
            if (headsetEligible) {
                registerHeadsetReceiver()
            } else {
                unregisterHeadsetReceiver()
            }
            updateMediaVisibility()
        }
    }

    private fun registerHeadsetReceiver() {
        if (receiverRegistered || !headsetEligible) return
        // Scanning first sets the flags from devices already connected, which would otherwise wait
        // for a change broadcast.
        checkAudioDevices()
        val filter = IntentFilter().apply {
            addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
            addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
            addAction(Intent.ACTION_HEADSET_PLUG)
        }
        // ACTION_HEADSET_PLUG is a sticky broadcast, so registering also delivers the last plug
        // state at once.
        core.context.registerReceiver(headsetReceiver, filter)
        receiverRegistered = true
    }

    private fun unregisterHeadsetReceiver() {
        if (!receiverRegistered) return
        core.context.unregisterReceiver(headsetReceiver)
        receiverRegistered = false
    }

    override val items: List<ItemInfo2>
        get() = if (mediaActive) mostUsedPage.items else EmptyLists.items

    /** The page's rows are the media apps' (kind 6). */
    override val kind = 6

    fun refreshSuggestions() {
        updateSuggestions()
    }

    /**
     * The menu's index is the item's position in the page's list; null when hidden or when the
     * item is not on the page.
     */
    override fun getItemMenu(item: ItemInfo2): ItemMenu? {
        if (mediaActive) {
            val index = mostUsedPage.items.indexOf(item)
            if (index >= 0) return ItemMenuAction(core, index, item)
        }
        return null
    }

    /**
     * Re-registers after onHide; does nothing when already registered or not eligible.
     */
    override fun onTimeChanged(time: Long) {
        registerHeadsetReceiver()
    }

    override fun onHide() {
        unregisterHeadsetReceiver()
    }

    override fun onStateChanged(state: PurchaseModel.State) {
        updateSuggestions()
    }

    /**
     * Only state 1 recomputes suggestions; every other value is ignored.
     */
    fun onMediaStateChanged(mediaState: Int) {
        when (mediaState) {
            1 -> updateSuggestions()
        }
    }

    /** The feed of type [index] changed; 1 is that of the media apps. */
    override fun onPageChanged(index: Int) = onMediaStateChanged(index)
}

/** The search session ([HomeSearchController]) under the name the media page follows it by. */
object Search {
    /** Told the time while the home screen is shown, see [HomeSearchController.SearchListener]. */
    interface SearchListener : HomeSearchController.SearchListener
}

/*
 * Decides which home-screen prompts exist and which are expanded, and tells the HomeScreen
 * listener each time an expanded prompt appears, collapses or goes away. isVisible decides whether
 * a prompt type applies right now, using preferences, notification, purchase, remote config,
 * weather and sesame state. isEnabled decides whether a visible prompt is expanded. updateItem
 * reconciles one type against the private items list. refresh either repopulates from a fixed set
 * of types once six hours have passed, or re-checks only the items already tracked.
 */
package dralalio.launcher.util

import dralalio.launcher.core.AppComponent
import dralalio.launcher.weather.WeatherLocation
import unnamed.EmptyLists
import unnamed.HomeScreen
import unnamed.Layoutable
import unnamed.PromptItem
import unnamed.PromptType

class PromptScheduler(private val core: AppComponent, private val listener: HomeScreen)
{
    private val context = core.context
    /**
     * Starts at 0, so the first refresh always finds the interval passed and populates.
     */
    private var lastRefreshTime: Long = 0
    /**
     * Six hours in milliseconds: 6*60*60*1000 = 21,600,000, which fits in an Int.
     */
    private val refreshRate: Int = 6 * 60 * 60 * 1000

    /**
     * The when covers every enum case as an expression, so a new PromptType needs a branch here
     * before the code compiles.
     */
    private fun isVisible(promptType: PromptType): Boolean
    {
        return when (promptType) {
            PromptType.DEFAULT_LAUNCHER -> LauncherUtil.isDefaultLauncher(context).not()
            PromptType.NOTIF_NO_PERMISSION -> {
                val notifMan = core.notificationManager
                notifMan.isNotificationDotsEnabled() && !notifMan.canReadNotifications()
            }
            PromptType.NOTIF_ENABLE_DOTS -> {
                val notifMan = core.notificationManager
                notifMan.isNotificationDotsEnabled() && !notifMan.isBadgingEnabled()
            }
            PromptType.MOST_USED_EXPLANATION -> {
                val prefs = core.preferences
                prefs.getBoolean("dralalio.launcher.key.SHOW_MOST_USED_TUTORIAL", true)
                    && listener.mostUsedManager.items.isEmpty().not()
            }
            PromptType.NOTIF_LISTENER_BROKEN -> {
                // When the flag is set the prompt shows whatever the listener state is.
                if (FeatureFlags.alwaysShowListenerBrokenPrompt)
                    true
                else
                    core.notificationManager.isListenerReady
            }
            PromptType.NO_FREE_WEATHER -> {
                false
            }
            PromptType.NEW_YEAR -> {
                false
            }
            PromptType.UPDATE_LAUNCHER -> VersionChecker.isVersionBlacklisted(core.remoteConfig)
            PromptType.CHANGELOG_WIDGETS -> {
                val prefs = core.preferences
                // With no stored code the default 373 is not below 138 here, nor below 157 in the
                // next branch, so neither changelog prompt shows until a smaller code is stored.
                val changelogVer = prefs.getInt("dralalio.launcher.key.CHANGELOG_VERSION_CODE", 373)
                changelogVer < 138
            }
            PromptType.CHANGELOG_SHORTCUTS -> {
                val prefs = core.preferences
                val changelogVer = prefs.getInt("dralalio.launcher.key.CHANGELOG_VERSION_CODE", 373)
                changelogVer < 157
            }
            PromptType.PURCHASE_COMPLETE -> core.purchaseModel.hasCompletedPurchase()
            PromptType.PURCHASE_FAILED -> core.purchaseModel.hasFailedPurchase()
            PromptType.ENTER_LOCATION -> WeatherLocation.needsLocation(core)
            PromptType.MEDIA_EXPLANATION -> {
                val prefs = core.preferences
                prefs.getBoolean("dralalio.launcher.key.SHOW_MEDIA_TUTORIAL", true)
            }
            PromptType.SESAME_PERMISSION_PROMPT -> core.sesame.needsPermissionPrompt()
            PromptType.SESAME_PRO_PROMOTION -> core.sesame.needsProPromotion()
            // Not among the prompts this scheduler shows
            PromptType.NO_FAVORITES, PromptType.LONG_PRESS -> false
        }
    }

    /**
     * Prompts currently tracked, in insertion order; isExpanded on each holds the isEnabled result
     * from its last check.
     */
    private var items = ArrayList<PromptItem>(0)

    fun onItemChanged(item: PromptItem)
    {
        updateItem(item.promptType)
    }

    /** Shows the prompt of [promptType] when it applies now, see [updateItem]. */
    fun show(promptType: PromptType) = updateItem(promptType)

    fun showPrompt(promptType: PromptType) = updateItem(promptType)

    /** The prompt of [promptType] was acted on: it stays only while it still applies. */
    fun markShown(promptType: PromptType) = updateItem(promptType)

    // WeatherProvider's hint bar update
    fun update(promptType: PromptType) = updateItem(promptType)

    /**
     * Adds, updates or removes the item of one type. For example, a tracked expanded item whose
     * type is still visible but no longer enabled gets isExpanded false, and the listener is
     * called with false.
     */
    fun updateItem(promptType: PromptType)
    {
        val newState = isVisible(promptType)
        // With nothing tracked and the type not visible, there is nothing to remove, so the lookup
        // is skipped.
        if (!newState && items.isEmpty()) return // already sure none exist

        val enabled = isEnabled(promptType)
        var index = -1
        for (i in items.indices) {
            val item = items[i]
            if (item.promptType == promptType) {
                index = i
                break
            }
        }

        if (index != -1) { // an item has been mapped
            val item = items[index]
            if (newState) {
                // Only update if something has actually changed
                if (item.isExpanded != enabled) {
                    item.isExpanded = enabled
                    listener.updateItemAndExplain(items[index], enabled)
                }
            }
            else {
                items.removeAt(index)
                // A collapsed item was never announced with true, so only an expanded one needs
                // the false call.
                if (item.isExpanded) listener.updateItemAndExplain(item, false)
            }
        }
        else if (newState) { // no item exists yet, but one should
            val item = PromptItem(core, this, promptType)
            item.isExpanded = enabled
            items.add(item)
            // A new item that is not enabled is tracked silently and is only announced once a
            // later check expands it.
            if (enabled) listener.updateItemAndExplain(item, true)
        }
    }

    /**
     * Whether a visible prompt is expanded; types without a branch here are always expanded.
     */
    private fun isEnabled(promptType: PromptType): Boolean
    {
        return when (promptType) {
            PromptType.DEFAULT_LAUNCHER -> {
                LauncherUtil.isThirdPartyHome(context)
            }
            PromptType.NOTIF_ENABLE_DOTS -> {
                core.notificationManager.canReadNotifications()
            }
            PromptType.MOST_USED_EXPLANATION -> {
                // Expands the tutorial only when some listener item reports exactly 11 entries;
                // each listener item is cast to Layoutable for this check.
                listener.getItems().any { (it as Layoutable).itemCount == 11 }
            }
            else -> true // enabled by default
        }
    }

    // Repopulates the prompts once the refresh interval has passed,
    // otherwise only updates the existing ones.
    fun refresh()
    {
        val currentTime = System.currentTimeMillis()
        // For example, with lastRefreshTime 0 any current clock value exceeds 21,600,000, so the
        // first call repopulates; later calls within six hours only re-check existing items.
        if (currentTime > (lastRefreshTime + refreshRate)) {
            lastRefreshTime = currentTime
            populateItems()
        }
        else if (items.isNotEmpty()) updateItems()
    }

    // Adds an item for every visible prompt type that has none yet
    private fun populateItems()
    {
        // Only these ten types are considered on repopulation; the other types enter items only
        // through updateItem and the methods that delegate to it.
        val types = EmptyLists.asMutableList(
            PromptType.DEFAULT_LAUNCHER,
            PromptType.NOTIF_NO_PERMISSION,
            PromptType.NOTIF_ENABLE_DOTS,
            PromptType.MOST_USED_EXPLANATION,
            PromptType.UPDATE_LAUNCHER,
            PromptType.CHANGELOG_WIDGETS,
            PromptType.PURCHASE_FAILED,
            PromptType.PURCHASE_COMPLETE,
            PromptType.CHANGELOG_SHORTCUTS,
            PromptType.NO_FREE_WEATHER
        )

        // Walks backwards so that removing an entry does not shift the indices still to be
        // visited.
        var i = types.size - 1
        while (i >= 0) {
            val currentType = types[i]
            val currentVisibility = isVisible(currentType)
            if (!currentVisibility) types.removeAt(i)
            i--
        }

        // With nothing tracked, a list sized to the visible count replaces the old one.
        if (items.isEmpty()) {
            items = ArrayList(types.size)
            for (type in types) {
                val item = PromptItem(core, this, type)
                val enabled = isEnabled(type)
                item.isExpanded = enabled
                if (enabled) listener.updateItemAndExplain(item, true)
                items.add(item)
            }
        }
        else {
            for (type in types) {
                val candidate = PromptItem(core, this, type)
                // Membership uses PromptItem equality against a freshly built candidate. Existing
                // items are neither removed nor re-evaluated here; that is left to updateItem and
                // updateItems.
                if (items.contains(candidate).not()) {
                    val enabled = isEnabled(type)
                    candidate.isExpanded = enabled
                    if (enabled) listener.updateItemAndExplain(candidate, true)
                    items.add(candidate)
                }
            }
        }
    }

    /**
     * Re-checks each tracked item: visible ones get their expanded state refreshed, and items that
     * are no longer visible are dropped, with a false call if they were expanded.
     */
    private fun updateItems()
    {
        // Iterates from the end because removeAt inside the loop would otherwise skip the element
        // after each removal.
        var i = items.size - 1
        while (i >= 0) {
            val item = items[i]

            val currentVisibility = isVisible(item.promptType)
            val enabled = isEnabled(item.promptType)

            if (currentVisibility) {
                if (enabled != item.isExpanded) {
                    item.isExpanded = enabled
                    listener.updateItemAndExplain(item, enabled)
                }
            }
            else { // item no longer visible
                if (item.isExpanded) listener.updateItemAndExplain(item, false)
                items.removeAt(i)
            }

            i--
        }

        // Releases the backing array once every prompt is gone.
        if (items.isEmpty()) items.trimToSize()
    }
}

/*
 * Mirrors the status bar's notifications into per-package-and-user queues that feed launcher dots
 * and a home-screen media card, and keeps the notification listener bound. Listener callbacks
 * (onNotification, onRankingUpdate, onListenerConnected) add or remove NotificationEntry items in
 * a ConversationMap. syncNotifications rebuilds the map from the listener's active list by
 * stamping the survivors with one timestamp and dropping the rest. Adds and removes from posts and
 * from the full sync also go through updateActiveEntry, which uses the media controllers from
 * onSessionsChanged to pick the one media notification shown on the home screen. Queue changes
 * come back through onChanged and are batched for 250 ms before the config loader is told.
 */
package dralalio.launcher.notification

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.media.session.MediaController
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import android.widget.Toast
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.util.LauncherUtil
import dralalio.launcher.util.PackageUserKey
import dralalio.launcher.util.UniqueList
import dralalio.launcher.util.VersionChecks
import kotlin.math.max
import unnamed.ActionDispatcher
import unnamed.ActionType
import unnamed.ActionsManager
import unnamed.AppListFeed
import unnamed.BaseScrollbarItem
import unnamed.ErrorReporter
import unnamed.GroupedItem
import unnamed.ItemInfo2
import unnamed.PartitionedListener
import unnamed.PromptType
import unnamed.ShortcutInfo2

/**
 * Keeps track of all the notifications posted by various packages. Continuously updates the
 * [NotificationEntry]s according to the changes in the status bar.
 */
class NotificationDotsController(private val app: AppComponent)
    : NotificationListener.NotificationCallback, NotificationQueue.OnChangeListener, AppListFeed.Listener {

    /**
     * Preference store holding the dots switch, read by isNotificationDotsEnabled and written by
     * setNotificationDotsEnabled.
     */
    private val prefs = app.prefs

    /** The actions panel the entries' reply chips answer through. */
    internal val actionsManager get() = app.themeManager
    /**
     * Notification queues keyed by PackageUserKey. The map is built with this controller, which is
     * also the NotificationQueue.OnChangeListener whose onChanged batches changed keys.
     */
    private val entries = ConversationMap(this)
    /**
     * Keys collected by onChanged during the 250 ms batching window. Being a UniqueList, it keeps
     * a key added twice only once. It holds any changed key, not only removed ones.
     */
    private val removedKeys = UniqueList<PackageUserKey>()

    /**
     * Read by needsRebind and isListenerHealthy. onListenerConnected sets it true, and
     * scheduleRebind overwrites it with needsRebind's result.
     */
    private var listenerConnected: Boolean = false

    /**
     * The actions panel is refreshed only when entries were actually dropped, so clearing an
     * already empty map causes no redraw.
     */
    private fun clearEntries() {
        if (!entries.isEmpty()) {
            entries.clear()
            app.themeManager.refreshActions()
        }
    }

    /**
     * needsRebind reads listenerConnected itself, so the value stored here depends on the previous
     * flag. If the flag was false, needsRebind is true, the flag becomes true and nothing is
     * scheduled. Otherwise a check is posted for one minute later. If that check still finds no
     * need, the listener is rebound, and one more minute later the flag is set and the
     * broken-listener prompt may be re-evaluated.
     */
    fun scheduleRebind() {
        listenerConnected = needsRebind()
        if (listenerConnected) {
            return
        }

        // Handler() binds to the looper of the thread calling scheduleRebind, so that thread must
        // have one. 1 * 60 * 1000 is one minute in milliseconds.
        Handler().postDelayed({
            if (needsRebind()) {
                listenerConnected = true
            }
            else {
                // Forces the system to rebind the listener; the outcome is judged only after the
                // second delay below.
                LauncherUtil.rebindNotificationListener(app.context)

                // checks the listener again after the forced rebind
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        val stillNeedsRebind = needsRebind()
                        listenerConnected = true
                        if (!stillNeedsRebind) {
                            // Only the prompt's state is refreshed here; the flag was already set
                            // to true above, whatever the outcome.
                            app.configLoader.homeScreen().promptScheduler.updateItem(PromptType.NOTIF_LISTENER_BROKEN)
                        }
                    }
                }, 1 * 60 * 1000)
            }
        }, 1 * 60 * 1000)
    }

    /**
     * True when the listener is connected, when dots are off, or when listenerConnected is false.
     * scheduleRebind treats a true result as nothing to do, and isListenerHealthy requires it to
     * be false.
     */
    private fun needsRebind(): Boolean {
        return (NotificationListener.isConnected()
                || !isNotificationDotsEnabled()
                || !listenerConnected)
    }

    fun refreshDots() {
        // don't need to rebind NLS if dots are disabled
        if (isNotificationDotsEnabled()) {
            scheduleRebind()
        }
    }

    /**
     * An OutOfMemoryError while reading the notification list is swallowed, leaving the entries as
     * they were until the next sync.
     */
    override fun onConnected() {
        try {
            syncNotifications()
        }
        catch (e: OutOfMemoryError) {
        }
    }

    /**
     * The three notification prompts are re-evaluated now that the listener is known to be bound,
     * and then the entries are synced from scratch.
     */
    override fun onListenerConnected() {
        val homeScreen = app.configLoader.homeScreen()
        listenerConnected = true
        if (homeScreen != null) {
            val drawer = homeScreen.promptScheduler
            drawer.updateItem(PromptType.NOTIF_NO_PERMISSION)
            drawer.updateItem(PromptType.NOTIF_ENABLE_DOTS)
            drawer.updateItem(PromptType.NOTIF_LISTENER_BROKEN)
        }
        onConnected()
    }

    /**
     * Reads the enabled-listener list from secure settings and accepts either the full or the
     * short flattened form of this listener's component. A missing setting counts as not enabled.
     */
    private fun isListenerEnabled(): Boolean {
        val context = app.context
        val rawFlatListeners = Settings.Secure.getString(context.contentResolver,
                                                         "enabled_notification_listeners")
        val componentName = NotificationListener.getComponentName(context)
        return (rawFlatListeners != null
                && (rawFlatListeners.contains(componentName.flattenToString())
                || rawFlatListeners.contains(componentName.flattenToShortString())))
    }

    /**
     * Reconciles the map with the listener's active notifications in two passes. Dots off or no
     * listener instance empties the map. A SecurityException, OutOfMemoryError or any other
     * exception leaves the map unchanged, and only the last kind is logged.
     */
    private fun syncNotifications() {
        if (!isNotificationDotsEnabled()) {
            clearEntries()
            return
        }
        val listener = NotificationListener.getInstance() ?: run {
            clearEntries()
            return
        }
        val currentNotifications = try {
            listener.activeNotifications ?: null
        } catch (e: SecurityException) {
            return
        } catch (e: OutOfMemoryError) {
            return
        } catch (e: Exception) {
            ErrorReporter.logExceptionDetails(e)
            return
        }
        // A null list skips the whole update, so pendingRefresh and the actions panel are left
        // untouched.
        currentNotifications?.let { notifications ->
            val currentTime = System.currentTimeMillis()
            // Unranked notifications are skipped below but still counted in notifications.size, so
            // they are added back when sizing the removal.
            var unrankedCount = 0

            // first pass: add/update changed notifications
            for (notification in notifications) {
                // currentKey is a shared scratch key overwritten for each notification; the queue
                // lookup just below depends on it.
                currentKey.updateFrom(notification)
                // Fills the shared ranking object for this notification. A notification without a
                // ranking is neither added nor touched, so the second pass drops any entry kept
                // for it.
                if (!listener.isNotificationRanked(notification, ranking)) {
                    unrankedCount++
                    continue
                }

                // notification exists?
                val queue: NotificationQueue? = entries[currentKey]
                // An existing item with unchanged ranking is only stamped with this pass's time. A
                // new notification, or one whose ranking changed, gets a fresh entry stamped with
                // the same time.
                var needsInsertion = true
                queue?.items?.find {
                    it.isSameNotificationAs(notification)
                }?.let { savedItem ->
                    if (savedItem.isRankingUnchanged(ranking)) {
                        // touch the current notification
                        savedItem.setPostTime(currentTime)
                        needsInsertion = false
                    }
                }

                if (needsInsertion) {
                    NotificationEntry(notification, app, ranking, currentTime).let {
                        entries.addMessage(it)
                        updateActiveEntry(it, true)
                    }
                }
            }

            // Estimated number of stale entries. For example, 7 tracked entries and 6 active
            // notifications, 1 of them unranked, give 7 - 6 + 1 = 2, so the removal pass runs; a
            // result of 0 skips it.
            val removeCount = entries.count - notifications.size + unrankedCount

            // second pass: remove untracked entries
            if (removeCount > 0) {
                ArrayList<NotificationEntry>(removeCount).let { removeList ->
                    for (queue in entries.values) {
                        for (item in queue.items) {
                            // Every item touched or created in the first pass carries exactly
                            // currentTime, so any other post time marks an entry the status bar no
                            // longer shows.
                            if (currentTime != item.getPostTime()) {
                                removeList.add(item)
                            }
                        }
                    }
                    // Items are collected first and removed afterwards, so the queues are not
                    // modified while they are being iterated. Each removal also lets the media
                    // card move to another entry.
                    removeList.forEach {
                        entries.removeMessage(it)
                        updateActiveEntry(it, false)
                    }
                }
            }
            else if (removeCount < 0) {
                // A negative count means fewer tracked entries than ranked notifications. It is
                // only logged, and nothing is removed.
                ErrorReporter.logExceptionDetails(RuntimeException(
                        "removeCount ($removeCount) < 0"))
            }

            // A full sync covers any ranking update that was waiting, so the pending flag is
            // cleared before the panel refresh.
            pendingRefresh = false
            app.themeManager.refreshActions()
        }
    }

    /**
     * Hands the request to the action dispatcher together with the home activity.
     */
    fun openAccessSettings() {
        ActionDispatcher.handleEvent(app.homeActivity, ActionType.LAUNCH_NOTIFICATION_ACCESS_DIALOG)
    }

    /**
     * Scratch key and ranking reused by every lookup instead of being allocated per notification.
     * Values read from them hold only until the next call that updates them.
     */
    private val currentKey = PackageUserKey()
    private val ranking = NotificationListenerService.Ranking()
    /**
     * Set by onRankingUpdate and cleared by either processActiveNotifications or
     * syncNotifications.
     */
    private var pendingRefresh = false

    /**
     * Re-reads the active notifications after a ranking update and adds entries whose ranking
     * has changed.
     */
    fun processActiveNotifications() {
        // Does nothing unless a ranking update is waiting and dots are on. Unlike
        // syncNotifications, it only replaces existing items whose ranking changed: new
        // notifications are not added, nothing is removed, and the media card is not updated.
        if (pendingRefresh && isNotificationDotsEnabled()) {
            val listener = NotificationListener.getInstance() ?: return
            val currentNotifications = try {
                listener.activeNotifications
            }
            catch (e: SecurityException) {
                return
            }
            catch (e: OutOfMemoryError) {
                return
            }
            catch (e: Exception) {
                ErrorReporter.logExceptionDetails(e)
                return
            }
            // A null list leaves pendingRefresh set, so a later call tries again.
            currentNotifications?.let { notifications ->
                for (notification in notifications) {
                    currentKey.updateFrom(notification)
                    if (!listener.isNotificationRanked(notification, ranking)) {
                        continue
                    }

                    // notification exists?
                    entries[currentKey]?.items?.find {
                        it.isSameNotificationAs(notification)
                    }?.let { savedItem ->
                        if (!savedItem.isRankingUnchanged(ranking)) {
                            // The replacement is built without a post time argument, unlike the
                            // entries created by the full sync.
                            NotificationEntry(notification, app, ranking).let {
                                entries.addMessage(it)
                            }
                        }
                    }
                }
                pendingRefresh = false
                app.themeManager.refreshActions()
            }
        }
    }

    /**
     * True only when listenerConnected is set, dots are on and NotificationListener reports no
     * connection, following needsRebind's three conditions.
     */
    fun isListenerHealthy(): Boolean = listenerConnected && !needsRebind()

    /**
     * Returns null when the listener isn't running.
     */
    fun getDebugLog(): StringBuilder? {
        // run is inline, so the return null inside it leaves getDebugLog itself when reading the
        // active notifications throws. No listener instance also yields null.
        return NotificationListener.getInstance()?.run {
            val sb = StringBuilder()
            val notifications = try {
                activeNotifications
            }
            catch (e: Exception) {
                ErrorReporter.logExceptionDetails(e)
                return null
            }
            // Header lines: the disclaimer text, device product, brand, SDK level and the count of
            // visible notifications, followed by one dump per notification.
            sb.apply {
                append(app.context.getString(R.string.dialog_notif_log_disclaimer))
                append('\n')
                append("\nDevice: ")
                append(Build.PRODUCT)
                append("\nManufacturer: ")
                append(Build.BRAND)
                append("\nAndroid version: ")
                append(Build.VERSION.SDK_INT)
                append("\nNo. of visible notifications: ")
                append(notifications.size)
                append('\n')
                append('\n')
            }
            for (notification in notifications) {
                NotificationUtils.dumpNotification(this@NotificationDotsController, notification, sb, this)
            }
            sb
        }
    }

    /**
     * Before API 26 badging is reported as on. From API 26 the secure setting is read with 1 as
     * the default, so an absent setting also counts as on.
     */
    fun isBadgingEnabled(): Boolean = !VersionChecks.sdkAtLeast26 || Settings.Secure.getInt(
            app.context.contentResolver,
            "notification_badging", 1) == 1

    /**
     * True when the listener is connected now or merely enabled in system settings, so access that
     * is granted but not yet bound already counts.
     */
    fun canReadNotifications(): Boolean = NotificationListener.isConnected() || isListenerEnabled()

    /** The prompt of a broken listener is shown while this holds, see [isListenerHealthy]. */
    val isListenerReady: Boolean
        get() = isListenerHealthy()

    /** At start: the listener is bound again if dots are on, see [refreshDots]. */
    fun refresh() = refreshDots()

    /** The notification access prompt was tapped, see [openAccessSettings]. */
    fun openNotificationAccess() = openAccessSettings()

    /** The dots setting was tapped: dots turn the other way. */
    fun toggle() = setNotificationDotsEnabled(!isNotificationDotsEnabled())

    /**
     * Defaults to true, so dots are on until the user turns them off.
     */
    fun isNotificationDotsEnabled(): Boolean =
            prefs.getBoolean("dralalio.launcher.key.NOTIFICATION_DOTS", true)

    /**
     * Refreshing afterwards lets scheduleRebind run when dots were just enabled. Disabling only
     * stops further rebinds; existing entries are cleared by the next sync.
     */
    fun setNotificationDotsEnabled(enable: Boolean) {
        prefs.edit().putBoolean("dralalio.launcher.key.NOTIFICATION_DOTS", enable).apply()
        refreshDots()
    }

    /**
     * Looks up the queue by the entry's PackageUserKey and matches items with isSameKeyAs. Returns
     * null when either the queue or the item is missing.
     */
    fun findSavedEntry(entry: NotificationEntry): NotificationEntry? =
            entries[entry.getKey()]?.items?.find { entry.isSameKeyAs(it) }

    fun getQueue(key: PackageUserKey): NotificationQueue? = entries[key]

    /**
     * Returns the shared ranking field itself, so a later ranking query overwrites what the caller
     * holds.
     */
    fun getRankingFor(listener: NotificationListener,
                      notification: StatusBarNotification) = when {
        listener.isNotificationRanked(notification, ranking) -> ranking
        else -> null
    }

    /**
     * Fewer than two items return that single item as is, whatever its importance. Otherwise, at
     * each change of group key the next item is checked; if it shares the key, the run counts as a
     * conversation and its isGroup items are left out. Only important items are kept, indexed by
     * their position in the result. For example, important items A (key g, group), B (key g) and C
     * (key h) give B at 0 and C at 1.
     */
    fun getEntriesOfKey(key: PackageUserKey): List<GroupedNotificationItem> {
        val queue: NotificationQueue? = entries[key]
        return queue?.items?.run {
            val count = this.size
            if (count < 2) {
                when {
                    isEmpty() -> emptyList()
                    else -> listOf(GroupedNotificationItem(app, this[0], 0, false))
                }
            }
            else {
                // Capacity is at least 16, so short results don't grow while filling.
                ArrayList<GroupedNotificationItem>(max(16, count)).let {
                    var lastKey: String? = null
                    var hasConversation = false
                    for (i in 0 until count) {
                        val item = this[i]
                        item.getGroupKey().let { currentKey ->
                            if (lastKey == null || lastKey != currentKey) {
                                val checkNextKey = i + 1
                                val nextKey = if (count > checkNextKey) {
                                    this[checkNextKey].getGroupKey()
                                }
                                else {
                                    null
                                }
                                // Only neighbours are compared, so equal keys separated by another
                                // key start separate runs and are judged separately.
                                hasConversation = (nextKey != null && nextKey == currentKey)
                                lastKey = currentKey
                            }
                            if (item.isImportant && (!hasConversation || !item.isGroup())) {
                                it.add(GroupedNotificationItem(app, item, it.size, false))
                            }
                        }
                    }
                    // With more than one result every item is unchecked; a single result keeps its
                    // checked state.
                    if (it.size > 1) {
                        it.forEach {
                            it.setChecked(false)
                        }
                    }
                    it
                }
            }
        }
        ?: emptyList()
    }

    /**
     * Returns the first group notification sharing the group key of [entry], provided that
     * [entry] is the only non-group notification of that group. Otherwise returns null.
     */
    fun findUniqueSibling(entry: NotificationEntry): NotificationEntry? {
        // A queue of one item yields null at once. The comparison with entry uses equals, so entry
        // must equal its stored item for the scan to pass over it. If no group item shares the
        // key, the result is also null.
        return entries[entry.getKey()]?.let { notifications ->
            if (notifications.items.size == 1) {
                null
            }
            else {
                var firstGroupNotification: NotificationEntry? = null
                for (item in notifications.items) {
                    if (entry.getGroupKey() == item.getGroupKey()) {
                        if (item.isGroup()) {
                            if (firstGroupNotification == null) {
                                firstGroupNotification = item
                            }
                        }
                        else if (entry != item) {
                            return null
                        }
                    }
                }
                firstGroupNotification
            }
        }
    }

    /**
     * A null key or a missing queue yields null; otherwise the queue's current item is returned.
     */
    private fun getPrimaryEntry(key: PackageUserKey?): NotificationEntry? {
        return key?.let {
            val queue: NotificationQueue? = entries[key]
            queue?.current
        }
    }

    /**
     * Callbacks are ignored while dots are off; the map catches up only through a later
     * syncNotifications.
     */
    override fun onNotification(notification: StatusBarNotification, isPosted: Boolean,
                                ranking: NotificationListenerService.RankingMap?) {
        if (!isNotificationDotsEnabled()) {
            return
        }

        currentKey.updateFrom(notification)
        if (isPosted) {
            // The parameter ranking shadows the field, hence this.ranking. A posted notification
            // missing from the ranking map is dropped without being stored.
            if (!NotificationListener.hasRanking(notification,
                                                           ranking, this.ranking)) {
                return
            }
            NotificationEntry(notification, app, this.ranking).let {
                entries.addMessage(it)
                updateActiveEntry(it, true)
            }
        }
        else {
            // A removal is matched with matchesKey inside the queue for the notification's package
            // and user. An unknown notification changes nothing, but the panel refresh below still
            // runs.
            val entry: NotificationEntry?
                    = entries[currentKey]?.items?.find {
                it.matchesKey(notification)
            }
            entry?.let {
                entries.removeMessage(it)
                updateActiveEntry(it, false)
            }
        }
        // Passes the affected key and whether the event was a removal.
        app.themeManager.refreshActions(currentKey, isPosted.not())
    }

    override fun onRankingUpdate(ranking: NotificationListenerService.RankingMap?) {
        // Ranking updates are ignored below API 29. Otherwise the work is only flagged, and it is
        // done at once when the actions panel reports busy; if not, a later
        // processActiveNotifications or syncNotifications handles it.
        if (VersionChecks.sdkAtLeast29.not()) return
        pendingRefresh = true

        if (app.themeManager.isBusy) {
            processActiveNotifications()
        }
    }

    // ==== BEGIN: Active notification property handling code

    /**
     * Media notification currently shown together with its media controller.
     */
    private var activeMediaEntry: NotificationEntry? = null
    /**
     * Active media sessions from the last onSessionsChanged, in the order given. That order
     * decides which package wins in the lookups below.
     */
    private var mediaControllers: List<MediaController> = emptyList()

    /**
     * Media controller and its notification, handed to the home screen together.
     */
    class ControllerEntryPair(val controller: MediaController,
                              val entry: NotificationEntry)

    /**
     * With shown true, a post: if there are no media sessions nothing happens. An entry with the
     * active entry's key replaces it, and the home screen is told of the state change. Otherwise a
     * media notification is shown when a session of its package exists and that package isn't the
     * feed's current app. With shown false, a removal: if it is the active entry, the first media
     * notification of the first session package that has one takes its place, or the card is
     * cleared.
     */
    private fun updateActiveEntry(entry: NotificationEntry, shown: Boolean) {
        val activeEntry = activeMediaEntry
        if (shown) {
            if (mediaControllers.isEmpty()) {
                return
            }
            if (activeEntry != null && entry.isSameKeyAs(activeEntry)) {
                activeMediaEntry = entry
                app.configLoader.homeScreen().onStateChanged(entry)
                return
            }
            if (entry.isMediaNotification()) {
                val currentApp
                        = app.feedManager.appListFeed.getCurrentItem()?.getPackageUserKey()?.packageName
                mediaControllers.forEach { controller ->
                    if (entry.getKey().packageName == controller.packageName
                            && currentApp != controller.packageName) {
                        activeMediaEntry = entry
                        app.configLoader.homeScreen().setNotificationItem(
                                ControllerEntryPair(controller, entry))
                        return
                    }
                }
            }
        }
        else {
            // Unlike the post path and updateActiveMediaSession, this replacement search does not
            // skip the feed's current app, and it looks only under the launcher's own user.
            if (activeEntry != null && activeEntry.isSameEntryAs(entry)) {
                val homeScreen = app.configLoader.homeScreen()
                activeMediaEntry = null
                var mediaEntryPair: ControllerEntryPair? = null
                if (mediaControllers.isNotEmpty()) {
                    outerLoop@ for (controller in mediaControllers) {
                        val entries = entries[PackageUserKey(controller.packageName,
                                                             app.userHandle.userKey)] ?: continue
                        for (item in entries.items) {
                            if (item.isMediaNotification()) {
                                activeMediaEntry = item
                                mediaEntryPair = ControllerEntryPair(controller, item)
                                break@outerLoop
                            }
                        }
                    }
                }
                // Called with null when no session package has a media notification, which clears
                // the card.
                homeScreen.setNotificationItem(mediaEntryPair)
            }
        }
    }

    /**
     * An empty list replacing an already empty one is ignored. Any other change replaces the list
     * and picks the media entry again.
     */
    override fun onSessionsChanged(controllers: List<MediaController>) {
        if (!controllers.isEmpty() || mediaControllers.isNotEmpty()) {
            mediaControllers = controllers
            updateActiveMediaSession()
        }
    }

    /** The home widget's feed changed its selection: [onSessionEvent]. */
    override fun onItemChanged(type: Int, oldItem: ItemInfo2?, newItem: ItemInfo2?) =
        onSessionEvent(type, oldItem, newItem)

    /**
     * Only event value 5 recomputes the media entry; other values and the items passed in are
     * ignored.
     */
    fun onSessionEvent(event: Int, previousItem: ItemInfo2?, currentItem: ItemInfo2?) {
        if (event != 5) {
            return
        }
        updateActiveMediaSession()
    }

    /**
     * Walks the sessions in order, skipping the package the app feed has selected. It shows the
     * first media notification found in that package's queue for the launcher's own user. If none
     * is found, the active entry and the card are cleared.
     */
    private fun updateActiveMediaSession() {
        val homeScreen = app.configLoader.homeScreen()
        if (mediaControllers.isNotEmpty()) {
            val currentApp
                    = app.feedManager.appListFeed.getCurrentItem()?.getPackageUserKey()?.packageName
            for (controller in mediaControllers) {
                if (currentApp == controller.packageName) {
                    continue
                }
                val entries = entries[PackageUserKey(controller.packageName,
                                                     app.userHandle.userKey)] ?: continue
                for (item in entries.items) {
                    if (item.isMediaNotification()) {
                        activeMediaEntry = item
                        homeScreen.setNotificationItem(ControllerEntryPair(controller, item))
                        return
                    }
                }
            }
        }
        activeMediaEntry = null
        homeScreen.setNotificationItem(null)
    }

    // ==== END: Active notification property handling code

    /**
     * Collects the changed keys and passes them on together after 250 ms.
     */
    override fun onChanged(key: PackageUserKey) {
        // add reports whether the key was new. The flush is posted only when the first new key
        // lands in an empty list, so later keys, and repeats that add nothing, join the same
        // batch. For example, A at 0 ms, B at 100 ms and A again at 200 ms give one call with A
        // and B at 250 ms. The same list object is passed and then cleared right after the call.
        removedKeys.add(key).let { addedFirst ->
            if (addedFirst && removedKeys.size == 1) {
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        app.configLoader.notifyKeysChanged(removedKeys)
                        removedKeys.clear()
                    }
                }, 250)
            }
        }
    }

    /**
     * Item data that isn't a ShortcutInfo2 returns the item untouched. A visible icon picks the
     * primary entry of its package and user. An existing NotificationChildItem is unwrapped to its
     * parent first, so wrappers never nest. If the entry has a large icon, a new
     * NotificationChildItem wraps the item; otherwise the unwrapped item is returned, which drops
     * any previous wrapper.
     */
    fun wrapMediaSession(originalItem: BaseScrollbarItem): BaseScrollbarItem {
        var currentItem = originalItem
        val item = currentItem.getItemData() as? ShortcutInfo2 ?: return currentItem
        val targetEntry = if (item.isIconVisible()) {
            getPrimaryEntry(item.getPackageUserKey())
        }
        else {
            null
        }
        if (currentItem is NotificationChildItem) {
            currentItem = currentItem.parent
        }
        return when {
            (targetEntry != null && targetEntry.hasLargeIcon()) -> when (currentItem) {
                is GroupedItem -> {
                    return NotificationChildItem(app, currentItem, targetEntry)
                }
                else -> {
                    NotificationChildItem(app, currentItem, targetEntry)
                }
            }
            else -> currentItem
        }
    }

    /**
     * Runs after all the property initializers declared above it, so entries already exists when
     * the listeners are registered. Updated shortcut items call notifyCurrent on their package's
     * queue; added and removed items are ignored here.
     */
    init {
        app.feedManager.appListFeed.addListener(this)
        app.feedManager.addListener(object : PartitionedListener() {
            override fun onEntitiesPartitioned(added: List<ItemInfo2>,
                                               updated: List<ItemInfo2>,
                                               removed: List<ItemInfo2>) {
                if (updated.isNotEmpty()) {
                    for (item in updated) {
                        if (item is ShortcutInfo2) {
                            entries[item.getPackageUserKey()]?.let { entry ->
                                entry.notifyCurrent()
                            }
                        }
                    }
                }
            }
        })
    }

    // ---- BEGIN: Settings screen launchers

    companion object {
        /**
         * Opens the system notification-access screen as a new task. It passes this listener's
         * flattened component name under the settings fragment-argument key, both as a plain extra
         * and inside the argument bundle. The toast naming the app appears only after
         * startActivity returns normally; a missing settings activity shows an error and logs it
         * instead.
         */
        fun openNotificationListenerSettings(context: Context) {
            val name = NotificationListener.getComponentName(context)
            val bundle = Bundle().apply {
                putString(":settings:fragment_args_key", name.flattenToString())
            }
            val sdkAtLeast22 = VersionChecks.sdkAtLeast22
            val intent = Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            or Intent.FLAG_ACTIVITY_TASK_ON_HOME)
                    .putExtra(":settings:fragment_args_key", name.flattenToString())
                    .putExtra(":settings:show_fragment_args", bundle)
            try {
                context.startActivity(intent)
                Toast.makeText(context,
                               context.getString(R.string.notification_access_toast,
                                                 context.getText(R.string.app_name_untranslated)),
                               Toast.LENGTH_LONG).show()
            }
            catch (e: ActivityNotFoundException) {
                ErrorReporter.showActivityNotAvailableError(context)
                ErrorReporter.logExceptionDetails(e)
            }
        }

        /**
         * Same launch pattern as openNotificationListenerSettings, aimed at the notification
         * settings screen with the badging key as the fragment argument, and without a toast.
         */
        fun openBadgingSettings(context: Context) {
            val bundle = Bundle().apply {
                putString(":settings:fragment_args_key", "notification_badging")
            }
            Intent("android.settings.NOTIFICATION_SETTINGS").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                                              or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                                                              or Intent.FLAG_ACTIVITY_TASK_ON_HOME)
                    .putExtra(":settings:fragment_args_key", "notification_badging")
                    .putExtra(":settings:show_fragment_args", bundle)
                    .let {
                        try {
                            context.startActivity(it)
                        }
                        catch (e: ActivityNotFoundException) {
                            ErrorReporter.showActivityNotAvailableError(context)
                            ErrorReporter.logExceptionDetails(e)
                        }
                    }
        }

    }

    // ---- END: Settings screen launchers
}

package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Point
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.savesystem.ShortcutController
import dralalio.launcher.scrollbar.ScrollbarController
import dralalio.launcher.scrollbar.ScrollbarModel
import dralalio.launcher.stream.NiagaraStreamActivity
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.util.DialogHelper
import dralalio.launcher.util.LauncherUtil
import dralalio.launcher.util.LocationUtil
import dralalio.launcher.util.ScreenshotSaver
import dralalio.launcher.util.SettingsStore
import dralalio.launcher.widget.WidgetManager
import dralalio.launcher.util.SwitchCaseException
import dralalio.launcher.notification.NotificationDialogs
import ninja.sesame.lib.bridge.v1.SesameFrontend
import unnamed.Destination.*
import unnamed.TickSource.TickListener

/** The one hub that sends [ActionType] events to the home activity. */
class ActionDispatcher {
	val scrollActive = MutableLiveData<Boolean>()
	val recreateRequested = MutableLiveData(false)

	val scrollToTopState = MutableLiveData<Boolean>()

	/**
	 * A null value counts as no recreate request.
	 */
	val recreateActivityRequested
		get() = recreateRequested.value ?: false

	fun requestRecreate() = queueEvent(Destination.RECREATE_ACTIVITY)
	fun requestScrollToTop() = queueEvent(Destination.SCROLL_TO_TOP)

	private val observerRegistry = SettingsStore()

	// Extra argument handed to the handler together with the next dispatched event
	private var pendingExtra: Any? = null
	/**
	 * The set drops duplicate events queued before delivery and keeps queue order, so each event
	 * runs once, in order.
	 */
	private val pendingEvents = MutableLiveData(LinkedHashSet<Destination>(2))
	/**
	 * Listeners are notified in registration order, and addListener keeps each one at most once.
	 */
	private val listeners = ArrayList<TickListener>()

	/**
	 * Both observers follow the activity's lifecycle and are removed when it is destroyed.
	 */
	fun bindToActivity(activity: HomeActivity) {
		observerRegistry.observe(activity, object : Observer<Destination> {
			override fun onChanged(event: Destination) {
				activity.handleEvent(event, pendingExtra)
				// Cleared after handling so the extra cannot reach a later event dispatched
				// without one.
				pendingExtra = null
			}
		})

		pendingEvents.observe(activity, object : Observer<LinkedHashSet<Destination>> {
			override fun onChanged(set: LinkedHashSet<Destination>) {
				for (event in set) {
					activity.handleEvent(event, null)
				}
				// The same set instance is reused, so clearing it leaves it empty for events
				// queued later.
				set.clear()
			}
		})
	}

	fun notifyScrollListeners() {
		// Listeners must not add or remove themselves inside a callback, since this list is
		// iterated directly.
		for (listener in listeners) {
			listener.onScrollChanged()
		}
	}

	fun setScrollActive(active: Boolean) {
		scrollActive.value = active
	}

	fun dispatchWithExtra(event: Destination, extra: Any? = null) {
		// Stored before emitting because the observer reads it when handling the event; a second
		// call before delivery replaces it.
		pendingExtra = extra
		observerRegistry.emit(event)
	}

	fun queueEvent(event: Destination) {
		// The set changes in place, then the same instance is assigned back so LiveData notifies
		// observers; like any setValue, this must run on the main thread.
		pendingEvents.value?.add(event)
		pendingEvents.value = pendingEvents.value
	}

	fun setRecreateRequested(requested: Boolean) {
		recreateRequested.value = requested
	}

	fun addListener(listener: TickListener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener)
		}
	}

	fun notifyListeners(ticks: Long) {
		for (listener in listeners) {
			listener.onTimeChanged(ticks)
		}
	}

	fun removeListener(listener: TickListener) {
		listeners.remove(listener)
	}

	/**
	 * Events needing an extra do nothing when it is missing or of another type; unlisted events
	 * are ignored.
	 */
	private fun HomeActivity.handleEvent(event: Destination, extra: Any?) {
		when (event) {
			BLOCK_TOUCH_INTERCEPTION -> layoutController.setTouchInterceptionBlocked(true)
			ALLOW_TOUCH_INTERCEPTION -> layoutController.setTouchInterceptionBlocked(false)
			START_DRAG -> if (extra is RecyclerView.ViewHolder) {
				layoutController.startDrag(extra)
			}
			LAUNCH_SETTINGS -> openSettings()
			SMOOTH_SCROLL_TO_TOP -> scrollbarController.smoothScrollToTop()
			SCROLL_TO_TOP -> layoutController.scrollToTop()
			SCROLL_CANCEL -> scrollbarController.setScrollEnabled(false)
			SCROLL_RECYCLER_VIEW_CANCEL -> scrollbarController.cancelRecyclerViewScroll()
			SHOW_ADD_TO_FAVORITES_NO_FAVORITES_DIALOG -> DialogHelper.showNoFavoritesDialog(appComponent, this)
			SHOW_ADD_TO_FAVORITES_TOO_MANY_FAVORITES_DIALOG -> DialogHelper.showTooManyFavoritesDialog(appComponent, this)
			LAUNCH_NOTIFICATION_ACCESS_DIALOG -> NotificationDialogs.showAccessCancellationDialog(appComponent.dialogHelper, appComponent, this)
			SCROLL_TO_ITEM_INFO -> appComponent.itemInfo.showItemInfo(scrollbarController)
			LAUNCHER_LOCATION_PERMISSION_REQUEST -> LocationUtil.requestLocationPermission(this)
			SHOW_NOTIFICATION_DOTS_DIALOG -> NotificationDialogs.showNotificationDotsDialog(appComponent.dialogHelper, appComponent, this)
			RECREATE_ACTIVITY -> recreate()
			CREATE_OR_UPDATE_WIDGET -> appComponent.widgetHelper.createOrUpdateWidget(this)
			SHOW_NOTIFICATIONS_BROKEN_DIALOG -> NotificationDialogs.showNotificationsBrokenDialog(appComponent.dialogHelper, appComponent, this)
			PEEK_STATUSBAR -> setStatusBarHidden(hidden = false, permanent = false)
			HIDE_STATUSBAR -> setStatusBarHidden(hidden = true, permanent = false)
			LAUNCH_STREAM -> {
				startActivity(Intent(this, NiagaraStreamActivity::class.java))
				overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top)
			}
			LAUNCH_PRO_UPGRADE -> openPurchasePro()
			LAUNCH_SESAME_DIALOG -> {
				SesameFrontend.setIntegrationDialog(appComponent.sesameIntegration, R.layout.dialog_sesame_confirmation, R.id.button_positive, R.id.button_negative)
				SesameFrontend.showIntegrationDialog(this)
			}
			MAKE_SCREENSHOT -> ScreenshotSaver(appComponent, this, rootView)
			SHOW_LONG_PRESS_DIALOG -> DialogHelper.showLongPressTutorial(this)
			LAUNCH_CHANGELOG -> DialogHelper.showWidgetsChangelogDialog(appComponent, this)
			TAP_ON_WALLPAPER -> {
				if (extra is Point) {
					windowTokenLazy?.let { appComponent.wallpaperController.onWallpaperTap(it, extra) }
				}
			}
			INSERT_SMART_REPLY -> if (extra is CharSequence) {
				homeController.insertSmartReply(extra)
			}
			CONFIGURE_SHORTCUT -> if (extra is ConfigurableShortcut) {
				appComponent.shortcutConfigurator.configure(this, extra)
			}
			OPEN_LOCATION_CHOOSER -> appComponent.weatherLocation.value?.showLocationChooser(this)
			UPDATE_INFO_HSI -> if (extra is PromptType) {
				appComponent.infoPrompts.homeScreen().promptScheduler.showPrompt(extra)
			}
			UPDATE_INFO_HSI_SESAME_PERMISSION_PROMPT -> {
				appComponent.infoPrompts.homeScreen().promptScheduler.showPrompt(PromptType.SESAME_PERMISSION_PROMPT)
			}
			UPDATE_INFO_HSI_SESAME_PRO_PROMOTION -> {
				appComponent.infoPrompts.homeScreen().promptScheduler.showPrompt(PromptType.SESAME_PRO_PROMOTION)
			}
			// These events are not meant for this activity, so receiving one here throws.
			OPEN_RENAME_ACTIVITY -> throw SwitchCaseException("Home activity should not get this callback")
			OPEN_CUSTOM_ICON_DIALOG -> throw SwitchCaseException("Home activity should not get this callback")
			else -> {}
		}
	}

	/** Sends [event] to the bound home activity. */
	fun dispatch(event: Destination) = dispatchWithExtra(event)

	/** Sends [event] with [text], such as a smart reply to put in the reply box. */
	fun insertSmartReply(event: Destination, text: CharSequence) = dispatchWithExtra(event, text)

	fun add(listener: TickListener) = addListener(listener)

	fun remove(listener: TickListener) = removeListener(listener)

	companion object {
		/** The hub of the launcher's one graph, set when the graph builds it. */
		private var graphHub: ActionDispatcher? = null

		/**
		 * Sends [event] from a place that holds only a [context]; the launcher has one graph and
		 * so one hub.
		 */
		fun dispatch(context: Context, event: Destination) {
			graphHub!!.dispatch(event)
		}

		fun dispatch(hub: ActionDispatcher, event: Destination) = hub.dispatch(event)

		/** Lets [activity] handle [event] at once, without queueing it. */
		fun handleEvent(activity: HomeActivity?, event: Destination) {
			if (activity == null) return
			with(activity.appComponent.actionDispatcher) { activity.handleEvent(event, null) }
		}
	}

	init {
		graphHub = this
	}
}

private fun SettingsStore.emit(event: Destination) = setPendingValue(event)

/** Starts the configuration activity of [shortcut]; its result comes back to [activity]. */
fun ShortcutController.configure(activity: Activity, shortcut: ConfigurableShortcut) =
	shortcut.startConfig(activity, REQUEST_CONFIGURE_SHORTCUT)

/**
 * Takes the result of a shortcut's configuration activity: the shortcut it made comes as a pin request, which
 * is accepted as [dralalio.launcher.ui.AddItemActivity] accepts one. False for another request.
 */
fun ShortcutController.onConfigureResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
	if (requestCode != REQUEST_CONFIGURE_SHORTCUT) return false
	if (resultCode == Activity.RESULT_OK) data?.let { LauncherUtil.getPinItemRequest(it) }?.takeIf { it.isValid }?.accept()
	return true
}

/** The request code of a shortcut's configuration activity. */
private const val REQUEST_CONFIGURE_SHORTCUT = 5404

/* What the hub asks of the home activity's parts, by the names of its events */

/** While a row is dragged sideways the list keeps from taking the touches. */
private fun DragController.setTouchInterceptionBlocked(blocked: Boolean) = requestDisallowIntercept(blocked)

private fun ScrollbarController.smoothScrollToTop() = refreshLayout()

/** Ends a drag of the scrollbar. */
private fun ScrollbarController.setScrollEnabled(enabled: Boolean) {
	if (!enabled) endDrag(false)
}

private fun ScrollbarController.cancelRecyclerViewScroll() = stopScroll()

/** Scrolls to the item the scrollbar model has selected, see [ScrollbarModel.setSelectedItem]. */
private fun ScrollbarModel.showItemInfo(controller: ScrollbarController) = removeSelectedItem(controller)

/** Goes on with the widget request the widget manager holds (bind, configure or replace), now that the activity is there. */
private fun WidgetManager.createOrUpdateWidget(activity: Activity) = handlePendingRequest(activity)

package unnamed

import dralalio.launcher.core.getPreferences
import dralalio.launcher.core.getScheduler
import androidx.lifecycle.MutableLiveData
import dralalio.launcher.core.AppComponent
import dralalio.launcher.core.CoreScope
import dralalio.launcher.ui.FirstStartScreen
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.util.ComponentKey
import dralalio.launcher.util.SystemStateManager

class OnboardingPresenter(component: AppComponent, private val firstRun: Boolean) : Presenter(component) {

    private val progress: MutableLiveData<Float> = MutableLiveData(0f)
    private val ready: MutableLiveData<Boolean>

    init {
        ready = MutableLiveData(false)

        component.configLoader.addListener(ScreenChangeListener(component))
        component.configLoader.setLocked(true)

        runSetup()

        component.getUiState().setPresenter(this)
    }

    private fun runSetup() {
        if (!firstRun) {
            SetupTask(
                    getComponent(),
                    this)
        } else {
            ready.setValue(true)
        }
    }

    fun getReady(): MutableLiveData<Boolean> {
        return ready
    }

    fun getProgress(): MutableLiveData<Float> {
        return progress
    }

    fun getFirstRun(): Boolean {
        return firstRun
    }

    fun finishSetup() {
        val loader = getComponent().configLoader
        loader.commit()

        // Not a first run: refresh the home actions and store the current version and boot state
        if (!firstRun) {
            val action = getComponent().getRepository().getHomeActions()
            action.update(loader.getHomeProvider())
            getComponent().getStats().setItemCount(getComponent().getRepository().getHomeActions().getItems().size)
            getComponent().getPreferences().edit()
                    .putInt("dralalio.launcher.key.CHANGELOG_VERSION_CODE", 373)
                    .putInt("dralalio.launcher.key.BOOT_STATE", 1)
                    .apply()
        }

        loader.setLocked(false)
        loader.reload()
    }

    fun onSetupResult(locations: List<LocationEntry>, stateManager: SystemStateManager) {
        val events = getComponent().getRepository()
        events.replaceAll(EmptyLists.empty(), locations, EmptyLists.empty())

        ready.setValue(true)

        val cm = getComponent().getSyncManager()
        cm.setEnabled(true)

        getComponent().getScheduler().schedule()
        stateManager.notifyReady()
    }

    override fun createScreen(activity: HomeActivity): FirstStartScreen {
        return FirstStartScreen(getComponent(), activity, this)
    }

    override fun isDismissible(): Boolean {
        return false
    }

    override fun isSwipeable(): Boolean {
        return false
    }

    /** [FirstStartTask]'s name for [onSetupResult]. */
    fun onItemsLoaded(items: List<LocationEntry>, stateManager: SystemStateManager) = onSetupResult(items, stateManager)
}

/** The setup run for the first start, see [FirstStartTask]. */
typealias SetupTask = FirstStartTask

/** An item the first fill of the database loaded. */
typealias LocationEntry = ItemInfo2

/**
 * The favourites of the launchers used before, in [RecentItemsLoader]'s order, which the first fill ranks ahead of the
 * other apps.
 */
fun getProviderAuthorities(scope: CoreScope): List<ComponentKey> = RecentItemsLoader.getRecentItems(scope)

// The presenter's state as the first-start screen and task read it
val OnboardingPresenter.progress: MutableLiveData<Float> get() = getProgress()
val OnboardingPresenter.ready: MutableLiveData<Boolean> get() = getReady()
val OnboardingPresenter.firstRun: Boolean get() = getFirstRun()

/** The feeds take the app list of the first fill as an app list change. */
fun FeedManager.replaceAll(added: List<ItemInfo>, updated: List<ItemInfo>, removed: List<ItemInfo>) =
        onEntitiesChanged(added, updated, removed)

/** The favourites the first start fills: the feed of type 4, which the add-to-favorites screen edits too. */
fun FeedManager.getHomeActions() = settings

/** Shows [screen], also while locked when [force]. */
fun HomeScreenManager.execute(screen: Screen, force: Boolean) = changeScreen(screen, force)

/** The setup is done: the state this boot found is the one to compare the next boot with. */
fun SystemStateManager.notifyReady() = saveSystemState()

/** The setup is done: usage data is sent from now on, as the first start agreed. */
fun EventLogger.setEnabled(enabled: Boolean) = setAnalyticsEnabled(enabled)

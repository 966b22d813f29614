package unnamed

import androidx.lifecycle.kOF2TvIFKtk2LHW
import dralalio.launcher.core.AppComponent
import dralalio.launcher.ui.FirstStartScreen
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.util.SystemStateManager

class OnboardingPresenter(component: AppComponent, private val firstRun: Boolean) : Presenter(component) {

    private val progress: kOF2TvIFKtk2LHW<Float> = kOF2TvIFKtk2LHW(0f)
    private val ready: kOF2TvIFKtk2LHW<Boolean?>

    init {
        ready = kOF2TvIFKtk2LHW(false)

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
            ready.LlJiODZO5UsuilPKJX6sz6rT(true)
        }
    }

    fun getReady(): kOF2TvIFKtk2LHW<Boolean?> {
        return ready
    }

    fun getProgress(): kOF2TvIFKtk2LHW<Float> {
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

        ready.LlJiODZO5UsuilPKJX6sz6rT(true)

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
}

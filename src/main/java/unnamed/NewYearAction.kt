/*
 * A dialog source whose dialog, built for a home activity, is a UsageDialog holding this action.
 */
package unnamed

import dralalio.launcher.core.AppComponent
import dralalio.launcher.ui.HomeActivity

/** Opens the yearly usage summary, [UsageDialog]. */
class NewYearAction(appComponent: AppComponent) : DialogSource(appComponent) {
    override fun createDialog(activity: HomeActivity) = UsageDialog(appComponent, activity, this)
}

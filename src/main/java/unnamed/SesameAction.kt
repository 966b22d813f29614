/*
 * Supplies DialogSource with a Sesame promotion dialog for the given home activity.
 */
package unnamed

import dralalio.launcher.core.AppComponent
import dralalio.launcher.ui.HomeActivity

/** Opens the Sesame promotion sheet, [SesamePromotionDialog]. */
class SesameAction(appComponent: AppComponent) : DialogSource(appComponent) {
    /**
     * Passes itself as the dialog's source.
     */
    override fun createDialog(activity: HomeActivity) = SesamePromotionDialog(appComponent, activity, this)
}

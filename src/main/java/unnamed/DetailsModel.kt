package unnamed

import android.graphics.Point
import dralalio.launcher.core.AppComponent
import dralalio.launcher.ui.HomeActivity

/**
 * Opens the details of [itemInfo] as seen on [screenType]. [size] is the point on screen the item
 * was opened from; the dialog centres on its y.
 */
class DetailsModel(
    appComponent: AppComponent,
    val itemInfo: ItemInfo2,
    val screenType: ScreenType,
    val size: Point,
) : DialogSource(appComponent) {

    /** The item the tiles act on. */
    val selectedItem: Any get() = itemInfo

    /** The opening point, which the widget dialogs started from the details open at too. */
    val screenSize: Point get() = size

    override fun createDialog(activity: HomeActivity) = DetailsDialog(appComponent, activity, this)
}

package unnamed

import dralalio.launcher.core.AppComponent

/**
 * The home screen's row of an app ([HomePageItem]) under the name and argument order the settings'
 * preview makes it by: [type] is the home rows' type (0), [index] the row's rank on its page and
 * [viewType] the page's kind.
 */
@Suppress("FunctionName", "UNUSED_PARAMETER")
fun DesktopAppItem(appComponent: AppComponent, type: Int, index: Int, viewType: Int, item: ItemInfo2) =
    HomePageItem(appComponent, item, viewType, index)

/** Hides or shows the row's label, see [setHideLabels]. */
fun AppItem.setHideLabel(hide: Boolean) = setHideLabels(hide)

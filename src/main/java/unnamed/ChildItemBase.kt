package unnamed

import dralalio.launcher.core.AppComponent

/**
 * A row shown in place of the row of [key], such as a notification under its app. [index] is the
 * place it had among its parent's children, -1 when it is the first.
 */
abstract class ChildItemBase(
    appComponent: AppComponent,
    type: Int,
    val index: Int,
    viewType: Int,
    key: ItemInfo2,
) : BaseScrollbarItem(appComponent, type, key)

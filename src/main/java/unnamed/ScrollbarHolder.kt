/*
 * Builds a scrollbar item that, once constructed, takes the app scrollbar's section label when one
 * is reported and non-null.
 */
package unnamed

import dralalio.launcher.core.AppComponent

class ScrollbarHolder(appComponent: AppComponent, backgroundColor: Int, itemInfo: ItemInfo2) : BaseScrollbarItem(appComponent, backgroundColor, itemInfo) {

    init {
        if (appComponent.scrollbar.hasSectionLabel()) {
            appComponent.scrollbar.sectionLabel?.let { setSectionLabel(it) }
        }
    }
}

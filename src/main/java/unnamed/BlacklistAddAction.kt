package unnamed

import dralalio.launcher.R
import dralalio.launcher.core.AppComponent

class BlacklistAddAction(appComponent: AppComponent, config: ScreenConfig) :
    SelectItemInfoScreen(
        appComponent,
        ScreenType.BLACKLIST_ADD,
        appComponent.saveManager.sourceFeed.itemList,
        false
    ) {

    // Left out: ItemStore is the widget table here, which the choice of hidden apps must not empty (see README)
    // override val blacklistStore: ItemStore = ItemStore.create(appComponent.context)

    override fun trimToMaxItems(items: List<ItemInfo2>) = emptyList<ItemInfo2>()

    override fun onSelectionChanged(selectedItems: List<ItemInfo2>) {
        // storage.clear() (that of the store left out above)
        coreScope.saveManager.sourceFeed.replaceItems(selectedItems)
        refreshTitle()
    }

    override val selectionSummary: CharSequence
        get() {
            val count = selectedItems.size
            return coreScope.context.resources.getQuantityString(
                R.plurals.blacklist_toolbar,
                count,
                count,
                selectedCount
            )
        }

}

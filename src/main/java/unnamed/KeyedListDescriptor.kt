/*
 * Serves nodes for one item page taken from the repository at construction; the page's items are
 * the keys, and a key resolves to a node holding its index on that page.
 */
package unnamed

import dralalio.launcher.core.AppComponent

class KeyedListDescriptor(
    launcherActivity: AppComponent,
    launcherCallback: HomeScreen
) : ItemNodeSource(launcherActivity, launcherCallback) {

    private val page: ItemPage = launcherActivity.itemRepository().itemPage()

    // Items that are not on the page resolve to no node.
    override fun resolveNode(key: ItemInfo2): ItemNode? {
        val index = page.indexOfItem(key)
        return if (index < 0) null else ItemNode(descriptorType, 0, 8, index, key)
    }

    override fun getKeys(): List<ItemInfo2> {
        return page.items
    }
}

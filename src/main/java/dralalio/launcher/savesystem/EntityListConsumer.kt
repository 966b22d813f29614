package dralalio.launcher.savesystem

import unnamed.ItemInfo2

interface EntityListConsumer {

    fun onEntitiesPartitioned(
            outApp: List<ItemInfo2>,
            outAppDrawer: List<ItemInfo2>,
            outAppManager: List<ItemInfo2>)

}

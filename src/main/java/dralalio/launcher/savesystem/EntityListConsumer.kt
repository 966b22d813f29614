/*
 * Callback that receives item lists split into added, updated and removed groups.
 */
package dralalio.launcher.savesystem

import unnamed.ItemInfo2

interface EntityListConsumer {

    fun onEntitiesPartitioned(
            added: List<ItemInfo2>,
            updated: List<ItemInfo2>,
            removed: List<ItemInfo2>)

}

package dralalio.launcher.savesystem

import unnamed.ItemInfo2

/**
 * A part of the launcher that can hold back saving while it is busy (while a screen changes, say),
 * and that the save system tells when its saved infos changed ([onInfosChanged]).
 */
interface SaveListener : EntityListConsumer {
    fun isSaveBlocked(): Boolean

    /** Items were [added], [removed] and [updated] in the save system. */
    fun onInfosChanged(added: List<ItemInfo2>, removed: List<ItemInfo2>, updated: List<ItemInfo2>)

    override fun onEntitiesPartitioned(added: List<ItemInfo2>, updated: List<ItemInfo2>, removed: List<ItemInfo2>) =
        onInfosChanged(added, removed, updated)
}

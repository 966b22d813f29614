/*
 * Each call builds a new MORE plain tile with a freshly generated id, and the object itself serves
 * as the factory function.
 */
package unnamed

import dralalio.launcher.util.IdGenerator

internal object MoreItemFactory : () -> DetailTileAdapter.PlainTile {

    override fun invoke(): DetailTileAdapter.PlainTile {
        return DetailTileAdapter.PlainTile(LauncherActionType.MORE, IdGenerator.nextId(), DetailViewType.DVT_MORE)
    }
}

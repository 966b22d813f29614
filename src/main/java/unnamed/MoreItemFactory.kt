package unnamed

import dralalio.launcher.util.IdGenerator

internal object MoreItemFactory : () -> DetailTileAdapter.TileItem {

    override fun invoke(): DetailTileAdapter.TileItem {
        return DetailTileAdapter.TileItem(LauncherActionType.MORE, IdGenerator.nextId(), DetailViewType.DVT_MORE)
    }
}

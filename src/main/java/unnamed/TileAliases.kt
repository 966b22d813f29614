package unnamed

/** The items shown by the launcher, see [ItemInfo2] and [ItemInfoBase]. */
typealias ItemInfo = ItemInfo2

/** The view holder of every tile list, see [TileAdapter.TileViewHolder]. */
typealias TileViewHolder = TileAdapter.TileViewHolder

/** The holder of a row with an action link, see [TileAdapter.ActionViewHolder]. */
typealias InfoTileViewHolder = TileAdapter.ActionViewHolder

/** Names the tile lists use for [TileAdapter] and its nested view holders. */
typealias ItemAdapter = TileAdapter
typealias TileList = TileAdapter
typealias Tile = TileAdapter

/** The view types of the tile lists. */
typealias TileType = ViewType
typealias DetailViewType = ViewType

typealias ShortcutEntry = ShortcutInfoEntry

/** The lists that select items. */
typealias BaseListScreen = SelectItemInfoScreen

/** The binder of a tile's views, under the names its callers use. */
typealias TileCallbacks = TileBinder
typealias ItemBinder = TileBinder
typealias TileActionListener = TileBinder

/** Sesame's shortcuts in the lists, see [dralalio.launcher.sesame.SesameShortcutItem]. */
typealias SesameShortcutItem = dralalio.launcher.sesame.SesameShortcutItem

/** The actions popup, whose [ActionsManager.SubAction] lists its actions. */
internal typealias Actions = ActionsManager

/** The row of an app, see [ShortcutInfo2]. */
typealias AppItemInfo = ShortcutInfo2
typealias LauncherItem = ShortcutInfo2

/** The holder of the media row, which ticks while the media plays. */
typealias TickingViewHolder = MediaNotificationViewHolder

package unnamed

/** A row of the home screen's lists, see [AppItem]. */
typealias Placement = AppItem

/** A home-screen row that has a kind and a priority, see [Layoutable]. */
typealias ItemCountProvider = Layoutable

/** A row with a fixed title and icon, see [TileItem]. */
typealias BaseItem = TileItem

/** A row shown in place of another's, see [ChildItemBase]. */
typealias GroupedItem = ChildItemBase

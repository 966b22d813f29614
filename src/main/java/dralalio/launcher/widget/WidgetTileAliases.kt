package dralalio.launcher.widget

/** The holder of a widget preview row, see [WidgetTile]. */
typealias WidgetTileViewHolder = WidgetTile
typealias WidgetViewHolder = WidgetTile

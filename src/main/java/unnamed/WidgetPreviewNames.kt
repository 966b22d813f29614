package unnamed

// Other names the widget picker files use for its screens and rows.

/** The screen listing the widgets of one app. */
typealias WidgetListScreen = SecondaryWidgetPreviewScreen

/** The row of one app in the widget picker. */
typealias WidgetPreviewHolder = WidgetItem

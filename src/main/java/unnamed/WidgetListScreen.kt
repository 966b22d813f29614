package unnamed

/** The screen listing the widgets of one app, under the name WidgetItem uses. */
typealias WidgetListScreen = SecondaryWidgetPreviewScreen

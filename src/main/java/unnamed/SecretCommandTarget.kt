package unnamed

/** The widget whose size the secret command launcher updates. */
typealias SecretCommandTarget = WidgetCell

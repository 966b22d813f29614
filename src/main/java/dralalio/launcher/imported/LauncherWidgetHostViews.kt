package dralalio.launcher.imported

// Other names the files use for the launcher's widget host view.

typealias LauncherWidgetHostView = LauncherAppWidgetHostView
typealias WidgetView = LauncherAppWidgetHostView

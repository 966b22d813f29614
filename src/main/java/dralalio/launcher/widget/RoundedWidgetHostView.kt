/*
 * A widget host view with a rounded background that drops every RemoteViews update, so only that
 * background is ever drawn.
 */
package dralalio.launcher.widget

import android.annotation.SuppressLint
import android.widget.RemoteViews
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.imported.LauncherWidgetHostView

@SuppressLint("ViewConstructor")
class RoundedWidgetHostView(
    context: AppComponent
) : LauncherWidgetHostView(context) {

    init {
        setWillNotDraw(false)
        setBackgroundResource(R.drawable.box_background_rounded)
    }

    // Remote view updates are ignored
    override fun updateAppWidget(remoteViews: RemoteViews?) {
    }

}

/*
 * A widget host view that paints the deferred-widget rounded background and drops every
 * RemoteViews update, so the widget's own content is never shown.
 */
package dralalio.launcher.widget

import android.annotation.SuppressLint
import android.widget.RemoteViews
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.imported.LauncherWidgetHostView

@SuppressLint("ViewConstructor")
class DeferredWidgetHostView(
    context: AppComponent
) : LauncherWidgetHostView(context) {

    init {
        // Lets the view draw the background set below.
        setWillNotDraw(false)
        setBackgroundResource(R.drawable.box_rounded_widget_deferred)
    }

    // Remote view updates are ignored
    override fun updateAppWidget(remoteViews: RemoteViews?) {
    }

}

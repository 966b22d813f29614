package unnamed

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.icon.applyIconSize
import kotlinx.coroutines.Job

open class BaseTileViewHolder(
    appComponent: AppComponent,
    callbacks: TileCallbacks,
    view: View,
    showBadge: Boolean = true,
    loadIcons: Boolean = true,
) : TileAdapter.TileViewHolder(appComponent, callbacks, view, showBadge) {

    val iconView: ImageView = view.findViewById(R.id.icon_image_view)
    val headerView: TextView = view.findViewById(R.id.header_text_view)
    private var job: Job? = null

    init {
        if (loadIcons) {
            appComponent.iconConfig.applyIconSize(iconView)
        }
    }

    fun setJob(newJob: Job) {
        job?.cancel()
        job = newJob
    }

    fun replaceIcon(drawable: Drawable?): Boolean {
        job?.cancel()
        job = null
        iconView.setImageDrawable(drawable)
        return drawable != null
    }

    fun setIcon(drawable: Drawable?) {
        iconView.setImageDrawable(drawable)
        job = null
    }

    override fun toString(): String {
        return "DBTzwh6UfvUofmINboZ7amyu(${headerView.text})"
    }
}

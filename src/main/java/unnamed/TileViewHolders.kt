package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent

/** The row of an app: its label and its icon. */
class AppViewHolder(app: AppComponent, binder: TileBinder, parent: ViewGroup) : BaseTileViewHolder(
    app,
    binder,
    LayoutInflater.from(parent.context).inflate(R.layout.tile_default, parent, false),
)

/** A row that shows that the list is still loading. */
class ProgressViewHolder(app: AppComponent, binder: TileBinder, parent: ViewGroup) : TileAdapter.TileViewHolder(
    app,
    binder,
    LayoutInflater.from(parent.context).inflate(R.layout.tile_progress, parent, false),
    false,
)

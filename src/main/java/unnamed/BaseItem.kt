package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import dralalio.launcher.core.AppComponent

/**
 * A row of the home screen with a fixed title and icon, such as a prompt; [TileItem] with its id
 * given before title and icon.
 */
abstract class BaseItem(
    host: AppComponent,
    type: Int,
    itemId: Long,
    title: CharSequence,
    icon: Drawable?,
) : TileItem(host, type, title, icon!!, itemId) {

    fun appComponent(): AppComponent = appComponent

    fun context(): Context = context

    /** The home screen the row is shown on. */
    fun homeScreen(): HomeScreen = appComponent.configLoader.homeScreen()

    /** The row's view type; rows of one type tell their kinds apart by it. */
    open fun getTypeOrdinal(): Int = type
}

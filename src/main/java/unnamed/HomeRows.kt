package unnamed

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.notification.NotificationDotsController
import dralalio.launcher.util.ViewHelper
import dralalio.launcher.weather.WeatherWidget
import dralalio.launcher.widget.WidgetAttachment

/*
 * The rows of the home screen. Each is [Layoutable]: its kind orders it among the other rows
 * (1 clock, 2 widget, 3 clock below the widget, 4 media card, 5 and 10 prompts, 6 media apps,
 * 8 favourites, 11 most used), its priority among the rows of its kind.
 */

/**
 * The clock row at the top of the home screen: the time and the date of the graph's [ClockWidget] (each while
 * its setting, SHOW_CLOCK and SHOW_CALENDAR, is on),
 * the weather of the [UpdateCallback]'s provider while weather is on, and the battery level while
 * it is shown. It fills the space above the favourites, [height]; [swapped] with the widget, it
 * sits below it.
 */
class ClockItem(
    appComponent: AppComponent,
    private val swapped: Boolean,
    private val height: Int,
) : AppItem(appComponent, 3), Layoutable {

    override fun getItemCount() = if (swapped) 3 else 1

    override fun getPriority() = 0

    override fun onBindContent(holder: TileViewHolder) {
        val view = holder.itemView
        if (view.height != height) {
            ViewHelper.setHeight(view, height)
        }
        val clock = appComponent.clock
        val weather = appComponent.shortcutManager.weatherProvider?.getCachedPreview()
        val battery = appComponent.shortcutManager.batteryReceiver?.status
        val preferences = appComponent.preferences
        val date = clock.getDateText().takeIf { preferences.getBoolean("dralalio.launcher.key.SHOW_CALENDAR", true) }

        view.findViewById<TextView>(R.id.header_text_view).apply {
            text = clock.getTimeText()
            visibility = if (preferences.getBoolean("dralalio.launcher.key.SHOW_CLOCK", true)) View.VISIBLE else View.GONE
        }
        view.findViewById<TextView>(R.id.action_1_text).text =
            listOfNotNull(date, weather?.displayTemperature, battery?.percentage).joinToString("  ")
        val icon = weather?.getIcon(context)
        view.findViewById<ImageView>(R.id.icon_image_view).apply {
            setImageDrawable(icon)
            visibility = if (icon != null) View.VISIBLE else View.INVISIBLE
        }
    }

    /** The time changes while the row stays, so the list binds it again each time it is asked. */
    override fun isSameContent(other: AppItem) = false

    /** A tap while weather is on: its forecast ([WeatherWidget]), or the choice of its place while it has none. */
    override fun onClick(holder: TileViewHolder, view: View) {
        val weather = appComponent.shortcutManager.weatherProvider ?: return
        val activity = appComponent.gestures.activity ?: return
        if (!weather.hasLocation()) {
            weather.showLocationDialog(activity)
        } else {
            appComponent.gestures.post(WeatherWidget(appComponent, weather, view))
        }
    }
}

/**
 * The widget of the home screen (the feed of type 5), hosted by a [WidgetAttachment]; a long press
 * opens the widget's actions, as an app's row does.
 */
class TempItem(appComponent: AppComponent, val cell: WidgetCell) : AppItem(appComponent, 18), Layoutable, PreviewProvider {

    override fun getItemCount() = 2

    override fun getPriority() = 0

    override fun getPreviewSource(): ItemInfo2 = cell

    override fun onBindContent(holder: TileViewHolder) {
        require(holder is WidgetAttachment)
        holder.setWidgetInfo(cell)
    }

    override fun isSameContent(other: AppItem) = super.isSameContent(other) && other is TempItem && other.cell == cell
}

/**
 * The row of an item of one of the home screen's pages ([Page.findInfo]): the page gives its [kind],
 * its place on the page its [rank].
 */
class HomePageItem(
    appComponent: AppComponent,
    itemInfo: ItemInfo2,
    private val kind: Int,
    private val rank: Int,
) : BaseScrollbarItem(appComponent, 0, itemInfo), Layoutable {

    override fun getItemCount() = kind

    override fun getPriority() = rank

    override fun onBindContent(holder: TileViewHolder) {
        super.onBindContent(holder)
        require(holder is BaseTileViewHolder)
        holder.headerView.visibility = if (hideLabels) View.INVISIBLE else View.VISIBLE
    }

    override fun isSameContent(other: AppItem) =
        super.isSameContent(other) && other is HomePageItem && other.kind == kind && other.rank == rank
}

/** The home screen's name for the row of an item: [HomePageItem], or the row shown in its place. */
typealias HomeInfo = BaseScrollbarItem

/** Bit 2 of [AppItem.flags]: the row shows no label. */
private const val FLAG_HIDE_LABEL = 2

/** Whether the row shows no label; the home screen hides the labels of its rows by a setting. */
val AppItem.hideLabels: Boolean get() = flags and FLAG_HIDE_LABEL != 0

fun AppItem.setHideLabels(hide: Boolean) {
    flags = if (hide) flags or FLAG_HIDE_LABEL else flags and FLAG_HIDE_LABEL.inv()
}

/** The row of a page as the home screen shows it: with the notification shown in its place, if any. */
fun NotificationDotsController.getEntry(row: HomeInfo): HomeInfo = wrapMediaSession(row)

/** The slot of the home widget while there is none: the row that adds one. */
class EmptyWidgetItem(appComponent: AppComponent) : AppItem(appComponent, 21), Layoutable {

    override fun getItemCount() = 2

    override fun getPriority() = 0

    /** The row's view (tile_widget_add) shows the same for every slot: there is nothing of its own to bind. */
    override fun onBindContent(holder: TileViewHolder) = Unit
}

/**
 * A line of explanation under the header of a section of the home items: [part] 2 favourites, 3 apps, 4 media;
 * 1 heads the add-to-favorites list, with the favourites' explanation.
 */
class SectionHintItem(appComponent: AppComponent, private val part: Int) : AppItem(appComponent, 14) {

    override fun onBindContent(holder: TileViewHolder) {
        holder.itemView.findViewById<TextView>(R.id.header_text_view).setText(
            when (part) {
                1, 2 -> R.string.add_to_favorites_explanation
                3 -> R.string.tutorial_long_press_text
                else -> R.string.tutorial_music
            }
        )
    }

    override fun isSameContent(other: AppItem) = super.isSameContent(other) && other is SectionHintItem && other.part == part
}

/** A favourite in the list of the home items, dragged to change the order of the favourites. */
class FavoriteEntryItem(appComponent: AppComponent, item: ItemInfo2) : BaseScrollbarItem(appComponent, 11, item)

/** An app in the list of the home items. */
typealias AppEntryItem = BaseScrollbarItem

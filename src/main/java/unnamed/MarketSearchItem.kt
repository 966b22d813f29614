/*
 * Shows a tile that opens an app-market search for the query when tapped. Its message and icon are
 * created once from the component's context and set into a carousel holder on each bind.
 */
package unnamed

import android.net.Uri
import android.view.View
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.sesame.SesameDrawable
import dralalio.launcher.util.UrlLauncher

class MarketSearchItem(appItem: AppComponent, private val searchQuery: String) :
    AppItem(appItem, 22, 262790L) {
    private val marketMessage: String
    private val searchIcon: SesameDrawable

    init {
        val resources = appItem.context.resources
        this.marketMessage = resources.getString(R.string.all_apps_search_market_message)
        this.searchIcon = SesameDrawable(appItem.context)
    }

    override fun onClick(viewHolder: TileAdapter.TileViewHolder, view: View) {
        openMarketSearch(view)
    }

    override fun onBindContent(viewHolder: TileAdapter.TileViewHolder) {
        // Throws IllegalArgumentException for any other holder type, before the cast below.
        require(viewHolder is CarouselViewHolder) { "Failed requirement for $viewHolder" }
        val holder = viewHolder as CarouselViewHolder
        holder.messageView().text = marketMessage
        holder.messageView().visibility = View.VISIBLE
        holder.placeholder().visibility = View.GONE
        holder.iconView().setImageDrawable(searchIcon)
    }

    fun openMarketSearch(view: View?) {
        UrlLauncher
            .openUrl(context, "market://search?q=" + Uri.encode(searchQuery), view)
    }
}

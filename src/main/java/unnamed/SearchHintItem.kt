/*
 * Derives a hint text for a scrollbar item from its SearchHighlight, joined with the app label
 * when the item is a SesameShortcutItem, and shows it in a carousel view holder. The text is built
 * once at construction and also drives content comparison, so a changed hint makes two otherwise
 * equal items count as different.
 */
package unnamed

import android.view.View
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.util.SearchHighlight

internal class SearchHintItem(
    appComponent: AppComponent,
    itemInfo: ItemInfo2,
    private val hint: SearchHighlight,
) : BaseScrollbarItem(appComponent, 22, itemInfo) {

    /**
     * Built during construction, so resources and item must already be usable when this subclass's
     * initializers run.
     */
    private val hintText: CharSequence? = buildHintText()

    private fun buildHintText(): CharSequence? {
        val hintTextResId = when (hint) {
            SearchHighlight.SE_HI_NONE -> null
            SearchHighlight.SE_HI_HIDDEN -> R.string.search_hidden
            SearchHighlight.SE_HI_OPEN_HOTKEY -> R.string.search_open_hotkey
            SearchHighlight.SE_HI_RECENTLY_INSTALLED -> R.string.search_recently_installed
        }
        val hintText = hintTextResId?.let { resources.getText(it) }
        if (item !is SesameShortcutItem) {
            return hintText
        }
        val appLabel = (item as SesameShortcutItem).appLabel
        // For example, RECENTLY_INSTALLED with label Maps joins both via the dot divider string,
        // while NONE with Maps yields Maps alone.
        return if (hintText == null) {
            appLabel
        } else if (appLabel == null || appLabel.isEmpty()) {
            hintText
        } else {
            resources.getString(R.string.dot_divider_concatenation, appLabel, hintText)
        }
    }

    override fun areContentsTheSame(other: AppItem): Boolean {
        if (!super.areContentsTheSame(other)) return false;

        if (other !is SearchHintItem) return false

        return hintText == other.hintText;
    }

    override fun onBindContent(holder: TileAdapter.TileViewHolder) {
        // Any other holder type throws IllegalArgumentException before anything is bound.
        require(holder is CarouselViewHolder)
        super.onBindContent(holder)
        // A holder the store search's row had shows the item again, not that row's message
        holder.placeholder().visibility = View.VISIBLE
        holder.messageView().visibility = View.GONE

        val textView = holder.hintTextView
        val text = hintText
        if (text == null || text.isEmpty()) {
            textView.visibility = View.GONE
        } else {
            textView.visibility = View.VISIBLE
            textView.text = text
        }
    }
}

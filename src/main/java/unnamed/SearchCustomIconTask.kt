/*
 * Searches icon labels for a query in the background and hands the matches to an IconStore.
 * Construction starts the work at once: search normalizes and lowercases the query, filterIcons
 * picks a source list and collects labels containing it, and the result is passed to
 * iconStore.update. IndexedIcon carries each match's position in its label so that IndexComparator
 * can rank matches from the icon pack.
 */
package unnamed

import dralalio.launcher.core.AppComponent
import dralalio.launcher.icon.IconList
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SearchCustomIconTask(
    private val scope:AppComponent,
    private val iconStore:IconStore,
    private val customIcons:List<IconList>,
    private val defaultIcons:List<CustomIconBinder>,
    private val keyword:String?,
    private val query: String?,
    private val normalizer:LabelFormatter
) {
    init {
        scope.launch {
            // The search runs on Dispatchers.IO; iconStore.update runs back in scope's own context
            // only after the result returns.
            val icons = withContext(Dispatchers.IO) {
                search()
            }
            iconStore.update(icons)
        }
    }

    private fun search(): SearchResult {
        // A null or empty query gives an empty result with an empty query string, and the
        // normalizer is never called.
        if(query.isNullOrEmpty()){
            return SearchResult(ArrayList(),"")
        }
        // Normalizing can still yield an empty string, in which case filterIcons returns an empty
        // list.
        val query = normalizer.normalize(query,false).lowercase(Locale.getDefault())
        val icons = filterIcons(keyword,query,defaultIcons,this.customIcons)
        return SearchResult(icons,query)
    }

    private fun filterIcons(
        keyword: String?,
        query: String,
        defaultIcons: List<CustomIconBinder>,
        customIcons: List<IconList>
        ):List<CustomIconBinder>{
        val filtered = ArrayList<IndexedIcon>()
        if(query.isNotEmpty()){
            // A query containing the keyword searches the given icons, any other query the first icon pack
            if(!keyword.isNullOrEmpty() && query.contains(keyword)){
                defaultIcons.forEach {
                    val idx = it.icon.label.indexOf(query)
                    if(idx != -1){
                        filtered += IndexedIcon(it,idx)
                    }
                }
            }else{
                if (customIcons.isNotEmpty()){
                    val custom = customIcons[0]
                    custom.icons.forEach {
                        val idx = it.label.indexOf(query)
                        if(idx != -1) {
                            // Each matching pack icon is wrapped in a new binder that shares this
                            // task's scope and store.
                            filtered += IndexedIcon(CustomIconBinder(scope,iconStore,it),idx)
                        }
                    }
                    // Earlier matches in the label come first
                    filtered.sortWith(IndexComparator())
                }
            }
        }
        return filtered.map {
            it.icon
        }
    }

    inner class IndexComparator:Comparator<IndexedIcon>{
        override fun compare(first: IndexedIcon, second: IndexedIcon): Int {
            // Indexes come only from successful indexOf calls, so they are never negative and the
            // subtraction cannot overflow. For example, the query "cam" gives "camera" index 0 and
            // "webcam" index 3, so "camera" sorts first, and sortWith is stable, so ties keep pack
            // order.
            return first.index - second.index
        }
    }

    class IndexedIcon(
        val icon: CustomIconBinder,
        val index:Int
    )

    class SearchResult(
        val icons: List<CustomIconBinder>,
        val query: String
    ) {
        /**
         * Returns the same list as icons.
         */
        val matches: List<CustomIconBinder> get() = icons
    }

}

// Stand-in for de.Maxr1998.modernpreferences.preferences.CategoryHeader (ModernAndroidPreferences): a
// title row that starts a group of preferences.
package de.Maxr1998.modernpreferences.preferences

import de.Maxr1998.modernpreferences.Preference
import de.Maxr1998.modernpreferences.PreferencesAdapter

class CategoryHeader(key: String) : Preference(key) {
    override val viewType: Int
        get() = PreferencesAdapter.TYPE_CATEGORY

    override fun bindViews(holder: PreferencesAdapter.ViewHolder) {
        holder.title?.text = resolveTitle(holder.root.context)
    }
}

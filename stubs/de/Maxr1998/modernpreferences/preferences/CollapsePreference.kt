// Stand-in for de.Maxr1998.modernpreferences.preferences.CollapsePreference (ModernAndroidPreferences): a
// row that stands for the preferences added through it, hidden until the row is clicked.
package de.Maxr1998.modernpreferences.preferences

import android.text.TextUtils
import de.Maxr1998.modernpreferences.Preference
import de.Maxr1998.modernpreferences.PreferencesAdapter
import unnamed.PreferenceScreenBuilders

class CollapsePreference(screen: PreferenceScreenBuilders.PreferenceScreenBuilder, key: String) : Preference(key) {
    private var screen: PreferenceScreenBuilders.PreferenceScreenBuilder? = screen
    private val items = ArrayList<Preference>()

    /** Adds [preference] to the screen, hidden until this row expands. */
    fun addItem(preference: Preference) {
        val builder = screen ?: throw IllegalStateException("Items can only be added while the screen is built")
        preference.visible = false
        items.add(preference)
        builder.onPreferenceAdded(preference)
    }

    /** Drops the screen builder once all items are added. */
    fun clearContext() {
        screen = null
    }

    override fun bindViews(holder: PreferencesAdapter.ViewHolder) {
        super.bindViews(holder)
        if (summaryRes == -1 && summary == null) {
            val context = holder.root.context
            val titles = items.filter { it.includeInCollapseSummary }.map { it.resolveTitle(context) }
                .filter { it.isNotEmpty() }
            holder.summary?.apply {
                text = TextUtils.join(", ", titles)
                visibility = if (titles.isEmpty()) android.view.View.GONE else android.view.View.VISIBLE
            }
        }
    }

    override fun onClick(holder: PreferencesAdapter.ViewHolder) {
        visible = false
        requestRebind()
        for (item in items) {
            item.visible = true
            item.requestRebind()
        }
    }
}

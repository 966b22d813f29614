// Stand-in for de.Maxr1998.modernpreferences.Preference (ModernAndroidPreferences, not served by Maven
// Central): a row of a preference screen that binds its title, summary, icon and badge, reacts to clicks
// and reads its value from the screen's SharedPreferences.
package de.Maxr1998.modernpreferences

import android.content.SharedPreferences
import android.view.View
import unnamed.PreferenceScreenBuilders

open class Preference(key: String) : AbstractPreference(key) {
    /** The screen this preference was added to, set by [onAddedToScreen]. */
    var parent: PreferenceScreenBuilders? = null
        private set

    /** The position of this preference in its screen. */
    var screenPosition: Int = 0
        private set

    var enabled = true

    /** Key of a two-state preference in the same screen that must be checked for this one to be enabled. */
    var dependency: String? = null

    var persistent = true

    /** Whether a collapse preference lists this preference's title in its summary. */
    var includeInCollapseSummary = true

    var clickListener: OnClickListener? = null

    /** Sets [clickListener], as setOnClickListener. */
    fun setOnClickListener(listener: OnClickListener?) {
        clickListener = listener
    }

    /** Sets [clickListener]. */
    @JvmName("setClickListenerValue")
    fun setClickListener(listener: OnClickListener?) {
        clickListener = listener
    }

    /** Sets [clickListener]. */
    fun onClick(listener: OnClickListener?) {
        clickListener = listener
    }

    /** The same listener as [clickListener]. */
    var onPreferenceClickListener: OnClickListener?
        get() = clickListener
        set(value) {
            clickListener = value
        }

    /** The view type [PreferencesAdapter] creates for this preference. */
    internal open val viewType: Int
        get() = PreferencesAdapter.TYPE_DEFAULT

    fun onAddedToScreen(screen: PreferenceScreenBuilders, position: Int) {
        parent = screen
        screenPosition = position
        onAttach()
    }

    /** Called once the preference knows its screen, so values can be read from its preferences. */
    protected open fun onAttach() {
    }

    /** Takes over the attributes the screen builder was given. */
    fun applyBuilder(builder: AbstractPreference) {
        copyAttributes(builder)
    }

    fun getPrefs(): SharedPreferences? = parent?.sharedPreferences

    /** Enabled, and the preference named by [dependency] (if any) is checked. */
    fun isEnabledWithDependency(): Boolean {
        if (!enabled) return false
        val dependencyKey = dependency ?: return true
        val target = parent?.getPreference(dependencyKey) as? de.Maxr1998.modernpreferences.preferences.TwoStatePreference
        return target?.checked ?: true
    }

    /** Rebinds the row of this preference, if its screen is shown. */
    fun requestRebind() {
        parent?.notifyItemChanged(screenPosition)
    }

    /** Rebinds the row, like [requestRebind]. */
    fun notifyChanged() {
        requestRebind()
    }

    open fun bindViews(holder: PreferencesAdapter.ViewHolder) {
        val context = holder.root.context
        holder.title?.text = resolveTitle(context)
        holder.summary?.let { summaryView ->
            val text = resolveSummary(context)
            summaryView.text = text
            summaryView.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        holder.badge?.let { badgeView ->
            val text = resolveBadge(context)
            badgeView.text = text
            badgeView.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        holder.icon?.let { iconView ->
            if (iconRes != -1) {
                iconView.setImageResource(iconRes)
                iconView.visibility = View.VISIBLE
            } else {
                iconView.setImageDrawable(null)
                iconView.visibility = if (parent?.iconSpaceReserved != false) View.INVISIBLE else View.GONE
            }
        }
        val enabledNow = isEnabledWithDependency()
        holder.setEnabledState(enabledNow)
    }

    /** Handles a click on the row: the preference's own reaction, then [clickListener]. */
    fun performClick(holder: PreferencesAdapter.ViewHolder) {
        if (!isEnabledWithDependency()) return
        onClick(holder)
        if (clickListener?.onClick(this, holder) == true) {
            requestRebind()
        }
    }

    /** The preference's own reaction to a click. */
    protected open fun onClick(holder: PreferencesAdapter.ViewHolder) {
    }

    fun interface OnClickListener {
        /** Returns true when the preference should be rebound. */
        fun onClick(preference: Preference, holder: PreferencesAdapter.ViewHolder): Boolean
    }
}

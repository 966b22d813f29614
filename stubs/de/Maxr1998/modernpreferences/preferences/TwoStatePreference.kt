// Stand-in for de.Maxr1998.modernpreferences.preferences.TwoStatePreference (ModernAndroidPreferences, not
// served by Maven Central): a checked state stored under the key in the screen's SharedPreferences.
package de.Maxr1998.modernpreferences.preferences

import android.view.View
import android.widget.CompoundButton
import androidx.annotation.StringRes
import de.Maxr1998.modernpreferences.Preference
import de.Maxr1998.modernpreferences.PreferencesAdapter

abstract class TwoStatePreference(key: String) : Preference(key) {
    private var checkedInternal = false
    private var loaded = false

    var defaultValue = false

    @StringRes
    var summaryOnRes: Int = -1
    var summaryOn: CharSequence? = null

    var checkedChangeListener: OnCheckedChangeListener? = null

    var checked: Boolean
        get() {
            if (!loaded) load()
            return checkedInternal
        }
        set(value) {
            // Setting checked here skips checkedChangeListener and leaves this row unbound until
            // something rebinds it; the library's setter asks the listener (with a null holder)
            // and rebinds the row.
            loaded = true
            if (value == checkedInternal) return
            checkedInternal = value
            if (persistent) {
                getPrefs()?.edit()?.putBoolean(key, value)?.apply()
            }
            notifyDependents()
        }

    /** Enabled, like [enabled]. */
    @set:JvmName("setEnabledValue")
    var isEnabled: Boolean
        get() = enabled
        set(value) {
            enabled = value
        }

    private fun load() {
        val prefs = getPrefs()
        checkedInternal = if (persistent && prefs != null) prefs.getBoolean(key, defaultValue) else defaultValue
        loaded = prefs != null || !persistent
    }

    override fun onAttach() {
        loaded = false
    }

    override val viewType: Int
        get() = PreferencesAdapter.TYPE_TWO_STATE

    override fun bindViews(holder: PreferencesAdapter.ViewHolder) {
        super.bindViews(holder)
        (holder.widget as? CompoundButton)?.isChecked = checked
        val context = holder.root.context
        if (checked && (summaryOnRes != -1 || summaryOn != null)) {
            holder.summary?.apply {
                text = if (summaryOnRes != -1) context.getText(summaryOnRes) else summaryOn
                visibility = View.VISIBLE
            }
        }
    }

    override fun onClick(holder: PreferencesAdapter.ViewHolder) {
        val newValue = !checked
        if (checkedChangeListener?.onCheckedChanged(this, holder, newValue) != false) {
            checked = newValue
        }
        requestRebind()
    }

    /** Rebinds the preferences of the screen that depend on this one. */
    private fun notifyDependents() {
        val screen = parent ?: return
        for (i in 0 until screen.getPreferenceCount()) {
            val preference = screen.getPreferenceAt(i)
            if (preference.dependency == key) preference.requestRebind()
        }
    }

    fun interface OnCheckedChangeListener {
        /** Returns false to keep the old state. */
        fun onCheckedChanged(preference: TwoStatePreference, holder: PreferencesAdapter.ViewHolder?, checked: Boolean): Boolean
    }
}

// Stand-in for de.Maxr1998.modernpreferences.preferences.SeekBarPreference (ModernAndroidPreferences, not
// served by Maven Central): an int between min and max, stored under the key in the screen's
// SharedPreferences.
package de.Maxr1998.modernpreferences.preferences

import android.widget.SeekBar
import de.Maxr1998.modernpreferences.Preference
import de.Maxr1998.modernpreferences.PreferencesAdapter

class SeekBarPreference(key: String) : Preference(key) {
    var min = 0
    var max = 0
    var default: Int? = null
    var step = 1

    var formatter: (Int) -> String = Int::toString

    var seekListener: OnSeekListener? = null

    private var valueInternal = 0
    private var loaded = false

    var value: Int
        get() {
            if (!loaded) load()
            return valueInternal
        }
        set(v) {
            // Setting value here stores it without asking seekListener and without a rebind, even
            // when it equals the current value; the library's setter asks seekListener (with a
            // null holder) and rebinds only on a change.
            loaded = true
            valueInternal = v
            if (persistent) {
                getPrefs()?.edit()?.putInt(key, v)?.apply()
            }
        }

    private fun load() {
        val prefs = getPrefs()
        val fallback = default ?: min
        valueInternal = if (persistent && prefs != null) prefs.getInt(key, fallback) else fallback
        loaded = prefs != null || !persistent
    }

    override fun onAttach() {
        loaded = false
    }

    override val viewType: Int
        get() = PreferencesAdapter.TYPE_SEEK_BAR

    override fun bindViews(holder: PreferencesAdapter.ViewHolder) {
        super.bindViews(holder)
        holder.summary?.apply {
            text = formatter(value)
            visibility = android.view.View.VISIBLE
        }
        val seekBar = holder.widget as? SeekBar ?: return
        val steps = ((max - min) / step).coerceAtLeast(0)
        seekBar.setOnSeekBarChangeListener(null)
        seekBar.max = steps
        seekBar.progress = ((value - min) / step).coerceIn(0, steps)
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) holder.summary?.text = formatter(min + progress * step)
            }

            override fun onStartTrackingTouch(bar: SeekBar) {
            }

            override fun onStopTrackingTouch(bar: SeekBar) {
                val newValue = min + bar.progress * step
                if (seekListener?.onSeek(this@SeekBarPreference, holder, newValue) != false) {
                    value = newValue
                }
                requestRebind()
            }
        })
    }

    fun interface OnSeekListener {
        /** Returns false to keep the old value. */
        fun onSeek(preference: SeekBarPreference, holder: PreferencesAdapter.ViewHolder?, value: Int): Boolean
    }
}

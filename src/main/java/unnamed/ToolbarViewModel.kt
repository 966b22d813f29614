/*
 * Holds the toolbar state of the current screen as LiveData for observers. bind copies a Section's
 * label, icon, checked and enabled flags and search query, and asks the host to post the section's
 * colour scheme or else its theme. Each value is written only when it differs, so observers fire
 * only on real changes. The icon is published through colors, tinted with the theme's body text
 * colour, and is replaced by null while the toolbar is hidden. onChanged, onToolbarToggled and
 * register rebind only while the section is visible.
 */
package unnamed

import androidx.lifecycle.MutableLiveData
import dralalio.launcher.util.TintedIcon
import dralalio.launcher.util.setBackgroundTint
import com.google.android.material.floatingactionbutton.FloatingActionButton

class ToolbarViewModel(
    private val host: ColorAndWallpaperManager
) {
    private var hidden = false

    private var icon: TintedIcon? = null

    val title: MutableLiveData<CharSequence?> = MutableLiveData<CharSequence?>()
    val enabled: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    val checked: MutableLiveData<Boolean> = MutableLiveData<Boolean>()

    /** The query of the screen's search field; null while the screen shows none ([Section.shouldShowSearch]). */
    val query: MutableLiveData<CharSequence?> = MutableLiveData<CharSequence?>()

    private val colorsLive: MutableLiveData<TintedIcon?> = MutableLiveData<TintedIcon?>()

    /**
     * Picks null when hidden, else the section's icon. It tints only when the value will replace
     * the published one and a theme is set, so an unchanged icon keeps any tint applyFabTint gave
     * it.
     */
    private fun applyColors() {
        val newValue: TintedIcon? = if (this.hidden) null else this.icon
        if (this.colorsLive.value != newValue) {
            val colorScheme = host.getThemeLiveData().value
            if (colorScheme != null && newValue != null) {
                newValue.setTintColor(colorScheme.primaryBodyTextColor)
            }
            this.colorsLive.value = newValue
        }
    }

    val colors: MutableLiveData<TintedIcon?>
        get() = this.colorsLive

    fun hasColors(): Boolean = this.colorsLive.value != null

    /** Set each time what lies under the status bar changed (the home screen's top padding). */
    val statusBarChanges: MutableLiveData<Unit> = MutableLiveData<Unit>()

    /** Set each time the toolbar's height changed what it covers. */
    val clipBoundsChanges: MutableLiveData<Unit> = MutableLiveData<Unit>()

    fun updateStatusBar() {
        this.statusBarChanges.value = Unit
    }

    fun updateClipBounds() {
        this.clipBoundsChanges.value = Unit
    }

    /**
     * Applies the colors specified to `fab`.
     */
    fun applyFabTint(fab: FloatingActionButton, iconColor: Int, bg: Int) {
        val c: TintedIcon? = this.colorsLive.value
        if (c != null) {
            c.setTintColor(iconColor)
        }
        // The background colour goes to the button whether or not an icon is published.
        bg.setBackgroundTint(fab)
    }

    fun bind(section: Section) {
        host.postThemeChange(section.colorScheme() ?: host.theme)
        val value: CharSequence? = section.label()
        if (this.title.value != value) {
            this.title.value = value
        }
        this.icon = section.icon()
        this.applyColors()

        val isChecked = section.isChecked()
        if (this.checked.value != isChecked) {
            this.checked.value = isChecked
        }

        val isEnabled = section.isEnabled()
        if (this.enabled.value != isEnabled) {
            this.enabled.value = isEnabled
        }

        val queryValue: CharSequence? = if (section.shouldShowSearch()) section.getQuery() else null
        if (this.query.value != queryValue) {
            this.query.value = queryValue
        }
    }

    /**
     * Showing again republishes the stored icon, so the last bound section's icon returns without
     * a new bind.
     */
    fun setHidden(hidden: Boolean) {
        this.hidden = hidden
        this.applyColors()
    }

    /** [section] changed what the toolbar shows; it is shown again while [section] is the current screen. */
    fun onChanged(section: Section) {
        if (section.isVisible()) {
            bind(section)
        }
    }

    fun onToolbarToggled(section: Section) = onChanged(section)

    fun register(section: Section) = onChanged(section)
}

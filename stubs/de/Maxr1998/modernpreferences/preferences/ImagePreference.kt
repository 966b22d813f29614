// Stand-in for de.Maxr1998.modernpreferences.preferences.ImagePreference (ModernAndroidPreferences): a row
// that shows an image.
package de.Maxr1998.modernpreferences.preferences

import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.DrawableRes
import de.Maxr1998.modernpreferences.Preference
import de.Maxr1998.modernpreferences.PreferencesAdapter

class ImagePreference(key: String) : Preference(key) {
    @DrawableRes
    var imageRes: Int = -1
    var imageDrawable: Drawable? = null

    /** Largest height of the image in pixels; unlimited when not positive. */
    var maxImageHeight: Int = -1

    override val viewType: Int
        get() = PreferencesAdapter.TYPE_IMAGE

    override fun bindViews(holder: PreferencesAdapter.ViewHolder) {
        super.bindViews(holder)
        val image = holder.widget as? ImageView ?: return
        if (imageRes != -1) image.setImageResource(imageRes) else image.setImageDrawable(imageDrawable)
        image.maxHeight = if (maxImageHeight > 0) maxImageHeight else Int.MAX_VALUE
    }
}

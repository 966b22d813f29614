/*
 * Binds one icon-pack entry to a tile. onBindContent sets a label built once by formatLabel and
 * offers the presenter's drawable to the holder. If bindDrawable returns false, it loads the icon
 * on Dispatchers.IO, stores it through presenter.setDrawable and applies it to the holder if that
 * is still reachable. A click reloads the icon and passes it to presenter.setDefaultDrawable.
 */
package unnamed

import android.graphics.drawable.Drawable
import android.view.View
import dralalio.launcher.core.AppComponent
import dralalio.launcher.icon.PackIcon
import dralalio.launcher.util.LazyUtil
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CustomIconBinder(
        host: AppComponent,
        private val presenter: WallpaperDrawableSource,
        val icon: PackIcon) : AppItem(host, 15) {

    /**
     * Computed once, on first access, then reused for every bind.
     */
    private val label by LazyUtil.lazy {
        formatLabel(icon.getLabelText()).toString()
    }

    override fun onBindContent(holder: TileAdapter.TileViewHolder) {
        // Any holder other than BaseTileViewHolder throws IllegalArgumentException here.
        require(holder is BaseTileViewHolder)

        val drawable: Drawable? = presenter.getDrawable(icon.resourceId)
        holder.titleView.text = label

        // When bindDrawable returns true, the background load below is skipped.
        if (holder.bindDrawable(drawable)) {
            return
        }

        // Weak so the pending job does not keep a discarded holder reachable.
        val ref = WeakReference(holder)

        // Load the icon in the background; apply it only if the holder is still alive
        holder.setPendingJob(scope.launch {
            val loadedRef: Drawable? =
                    withContext(Dispatchers.IO) {
                        presenter.getWallpaperIcon().loadDrawable(icon.resourceId)
                    }

            // A cancelled job or a null load leaves the holder untouched.
            if (loadedRef != null && isActive) {
                presenter.setDrawable(icon.resourceId, loadedRef)
                ref.get()?.setIcon(loadedRef)
            }
        })
    }

    override fun onClick(holder: TileAdapter.TileViewHolder, view: View) {
        super.onClick(holder, view)
        // Loads on the calling thread, unlike the IO-dispatched load in onBindContent.
        presenter.setDefaultDrawable(presenter.getWallpaperIcon().loadDrawable(icon.resourceId))
    }

    companion object {
        /**
         * For example, my_icon becomes My Icon; leading or repeated underscores add no extra
         * space.
         */
        fun formatLabel(s: String): CharSequence {
            val newStr = StringBuilder(s.length + 1)
            var capNextLetter = true
            var digitLastLetter = false
            var len = s.length
            for (i in 0 until len) {
                var c = s[i]
                // Once any digit has been seen, digitLastLetter stays true, so later digits insert
                // no space; a1b gives A b.
                if (Character.isDigit(c)) {
                    // Digits themselves are not copied into the label
                    if (!(capNextLetter || digitLastLetter)) {
                        newStr.append(' ')
                    }
                    digitLastLetter = true
                } else if (c == '_') {
                    // Convert any "_" into a space
                    if (!capNextLetter) {
                        newStr.append(' ')
                        capNextLetter = true
                    }
                } else {
                    // capitalize the first letter of each word
                    if (capNextLetter) {
                        c = Character.toUpperCase(c)
                    }
                    capNextLetter = false
                    newStr.append(c)
                }
            }
            return newStr
        }
    }
}

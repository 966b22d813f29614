/*
 * Maps a component to a named drawable in an icon pack and lazily builds one IconComposer, cached
 * after the first call.
 */
package dralalio.launcher.icon

import android.content.ComponentName
import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import dralalio.launcher.core.CoreScope

class IconPackIcon(
    context: Context,
    resources: Resources,
    packageName: String,
    private val componentDrawableNames: Map<String, String>,
    val resourcePackage: String?,
    val iconPrefix: String?,
    val fallbackIconName: String?,
    val scale: Float
) :
    IconPackReader(context, resources, packageName) {
    private var cachedIcon: IconComposer? = null

    fun loadComponentIcon(name: ComponentName): Drawable? {
        // Keys are ComponentName.toString(); an unmapped component returns null without touching
        // the pack's resources.
        val drawableName = componentDrawableNames[name.toString()] ?: return null
        return getDrawableByName(drawableName)
    }

    /**
     * Synchronized so concurrent first calls create only one IconComposer; the scope passed on the
     * first call is the one kept for later calls.
     */
    @Synchronized
    fun getOrCreateIcon(scope: CoreScope): IconComposer {
        val temp = cachedIcon
        if (temp != null) return temp
        return IconComposer(this, scope).also { cachedIcon = it }
    }
}

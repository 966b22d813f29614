package unnamed

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.content.pm.LauncherApps
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import dralalio.launcher.core.AppComponent
import dralalio.launcher.core.CoreScope
import dralalio.launcher.icon.CachedIcon
import dralalio.launcher.savesystem.sql.PackedIntPair
import dralalio.launcher.scrollbar.SectionLabel
import dralalio.launcher.util.ComponentKey
import dralalio.launcher.util.PackageUserKey

/**
 * The row of an app in the lists: one launcher activity of one user, read from its [AppDetails].
 */
class ShortcutInfo2(core: CoreScope, details: AppDetails) : ItemInfo2(
    core,
    PackageUserKey(core, details),
    PackedIntPair(details.id, 0)
) {

    val componentName = ComponentName(details.packageName, details.className)

    /** Bits of the app: 8 a system app, 0x40 a custom icon. */
    private var flags = details.flags

    init {
        bind(details)
    }

    /** Shows the app's row [details] anew, as after a rename or a new icon. */
    fun bind(details: AppDetails) {
        flags = details.flags
        bind(
            details.id,
            details.label,
            details.normalizedLabel,
            null,
            0,
            SectionLabel.fromName(details.normalizedLabel),
            1,
            1
        )
    }

    val component: ComponentName get() = componentName

    val isSystemApp: Boolean get() = flags and 8 == 8

    fun getPackageUserKey(): PackageUserKey = utils

    /** The app's type from its row (10 a media app) and its rank, as the media page and the details read them. */
    val itemType: Long = details.categories
    val rank: Int = details.rank
    val timeout: Long get() = itemType

    /** The key a reply typed in the actions panel of this app is kept under. */
    val shortcutId: ComponentKey get() = ComponentKey(componentName, utils.user)

    // SettingsActivity resolves the app's activity by it
    fun componentKey() = shortcutId

    /** The app's icon is a custom one, which may be reset. */
    override fun needsRefresh(): Boolean = flags and 0x40 == 0x40

    override fun loadIcon(): Drawable? = CachedIcon.decodeIcon(
        launcher.database.appDao.getIconBytes(componentName.packageName, componentName.className, launcher.userManager.ioContext)
    )

    override fun open(appComponent: AppComponent, sourceView: View?, appItem: AppItem?, options: Bundle?) {
        val sourceBounds = sourceView?.let { view ->
            val location = IntArray(2)
            view.getLocationOnScreen(location)
            Rect(location[0], location[1], location[0] + view.width, location[1] + view.height)
        }
        try {
            val launcherApps = context.getSystemService(LauncherApps::class.java)
            launcherApps.startMainActivity(componentName, utils.user, sourceBounds, options)
            openWith(appComponent, appItem)
        } catch (e: ActivityNotFoundException) {
            ErrorReporter.showActivityNotAvailableError(context)
        }
    }

    /** The details dialog's info button: the system's app info screen of this app. */
    override fun onPlace(appComponent: AppComponent, iconBounds: Rect, options: Bundle?) =
        appComponent.appManager.onAppClicked(shortcutId, iconBounds, options ?: Bundle())

    /** Asks the system to uninstall the app for its user. */
    fun uninstall() {
        val intent = Intent(Intent.ACTION_DELETE, Uri.fromParts("package", componentName.packageName, null))
            .putExtra(Intent.EXTRA_USER, utils.user)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}

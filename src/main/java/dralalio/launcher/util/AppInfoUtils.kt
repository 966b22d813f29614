package dralalio.launcher.util

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri

/** Questions about installed apps, and intents that lead to an app's store page. */
object AppInfoUtils {

    /** An intent that shows [packageName]'s page in an app store. */
    @JvmStatic
    fun createPackageIntent(context: Context, packageName: String): Intent =
            Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))

    /** An intent that leads to installing [packageName], i.e. its store page. */
    @JvmStatic
    fun getInstallIntent(context: Context, packageName: String): Intent =
            createPackageIntent(context, packageName)

    /** Whether the app is suspended, so it cannot be used for now. */
    @JvmStatic
    fun isRestricted(info: ApplicationInfo): Boolean =
            info.flags and ApplicationInfo.FLAG_SUSPENDED == ApplicationInfo.FLAG_SUSPENDED

    /**
     * The app flag stored with a saved app (0x80) for change checks: the app is suspended,
     * as [isRestricted].
     */
    @JvmStatic
    fun isSystemApp(info: ApplicationInfo): Boolean = isRestricted(info)

    @JvmStatic
    fun isPackageInstalled(packageManager: PackageManager, packageName: String): Boolean =
            try {
                packageManager.getPackageInfo(packageName, 0)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
}

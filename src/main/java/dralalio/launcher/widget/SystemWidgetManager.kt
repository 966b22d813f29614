/*
 * Looks up widget providers through the system AppWidgetManager. With a key, it returns only the
 * providers installed for that package and user. With a null key, it uses the base lookup.
 */
package dralalio.launcher.widget

import android.appwidget.AppWidgetProviderInfo
import dralalio.launcher.core.AppComponent
import dralalio.launcher.util.PackageUserKey

class SystemWidgetManager(
    context: AppComponent
) : WidgetManager(context) {

    override fun getProvidersFor(key: PackageUserKey?): List<AppWidgetProviderInfo> {
        if (key == null) {
            return super.getProvidersFor(key)
        } else {
            return appWidgetManager.getInstalledProvidersForPackage(
                key.packageName,
                key.user
            )
        }
    }

}

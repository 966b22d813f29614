package dralalio.launcher.util

import android.content.ComponentName

/** The launcher's own home activity. */
object LauncherConstants {
    val homeComponent = ComponentName("dralalio.launcher", "dralalio.launcher.ui.HomeActivity")
}

/** The launcher's own entry among the installed apps. */
object LauncherInfo {
    fun componentName(): ComponentName = LauncherConstants.homeComponent
}

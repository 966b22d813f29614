package dralalio.launcher.util

import android.content.ComponentName

/** Shared component reference for HomeActivity. */
object HomeActivityRef {
    val homeComponent = ComponentName("dralalio.launcher", "dralalio.launcher.ui.HomeActivity")
}

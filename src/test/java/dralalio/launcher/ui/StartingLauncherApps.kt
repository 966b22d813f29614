package dralalio.launcher.ui

import android.content.ComponentName
import android.content.Intent
import android.content.pm.LauncherApps
import android.graphics.Rect
import android.os.Bundle
import android.os.UserHandle
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLauncherApps

/**
 * Robolectric's LauncherApps starts nothing: this one starts the app's main activity as the system does,
 * so the started Intent is seen where the application's started activities are.
 */
@Implements(LauncherApps::class)
class StartingLauncherApps : ShadowLauncherApps() {

    @Implementation
    protected fun startMainActivity(component: ComponentName, user: UserHandle, sourceBounds: Rect?, opts: Bundle?) {
        RuntimeEnvironment.getApplication().startActivity(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(component)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).apply { this.sourceBounds = sourceBounds }, opts
        )
    }
}

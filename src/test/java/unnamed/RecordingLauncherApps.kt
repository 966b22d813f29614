package unnamed

import android.content.ComponentName
import android.content.pm.LauncherApps
import android.content.pm.ShortcutInfo
import android.graphics.Rect
import android.os.Bundle
import android.os.UserHandle
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLauncherApps
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/** Test shadow: LauncherApps that records the app info screens and the shortcuts asked for (Robolectric's own refuses them). */
@Implements(LauncherApps::class)
class RecordingLauncherApps : ShadowLauncherApps() {
    @Implementation
    override fun startAppDetailsActivity(component: ComponentName, user: UserHandle, sourceBounds: Rect?, opts: Bundle?) {
        appDetailsStarted += component
    }

    @Implementation
    override fun startShortcut(packageName: String, shortcutId: String, sourceBounds: Rect?, opts: Bundle?, user: UserHandle) {
        shortcutsStarted += "$packageName/$shortcutId"
    }

    /** The app of [packageName] drops its shortcut [id]: Android tells the callbacks the shortcuts it has left. */
    fun removeShortcut(packageName: String, id: String) {
        val all = ReflectionHelpers.getStaticField<List<ShortcutInfo>>(ShadowLauncherApps::class.java, "shortcuts")
        ReflectionHelpers.setStaticField(ShadowLauncherApps::class.java, "shortcuts", all.filter { it.`package` != packageName || it.id != id })
        ReflectionHelpers.callInstanceMethod<Unit>(ShadowLauncherApps::class.java, this, "shortcutsChanged",
            ClassParameter.from(String::class.java, packageName), ClassParameter.from(List::class.java, all.filter { it.`package` == packageName && it.id != id }))
    }

    companion object {
        val appDetailsStarted = ArrayList<ComponentName>()
        val shortcutsStarted = ArrayList<String>()
    }
}

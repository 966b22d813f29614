package unnamed

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.LauncherActivityInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Process
import android.view.View
import dralalio.launcher.core.AppComponent
import dralalio.launcher.core.CoreScope
import dralalio.launcher.savesystem.sql.PackedIntPair
import dralalio.launcher.scrollbar.ScrollbarSection
import dralalio.launcher.util.PackageUserKey

/**
 * An activity that makes a shortcut when started for a result. Opening one asks the home activity
 * (through [ActionType.CONFIGURE_SHORTCUT]) to start it, see [startConfig].
 */
abstract class ConfigurableShortcut(host: CoreScope, utils: PackageUserKey, index: Int, label: String) :
    ItemInfo2(host, utils, PackedIntPair(index, 2)) {

    init {
        setup(index, label, label, null, 0, ScrollbarSection.fromName(label), 1, 0)
    }

    /** Starts the activity for a result, which [activity] gets under [requestCode]. */
    abstract fun startConfig(activity: Activity, requestCode: Int)

    override fun open(appComponent: AppComponent, sourceView: View?, appItem: AppItem?, options: Bundle?) {
        appComponent.actionDispatcher.dispatchWithExtra(ActionType.CONFIGURE_SHORTCUT, this)
    }

    override fun needsRefresh() = false
}

/** The items [dralalio.launcher.savesystem.ShortcutController.getShortcutConfigs] lists. */
object ItemFactories {

    /** A shortcut config activity (Android 8 and later), started through the launcher apps service. */
    class ShortcutConfigItem(private val host: CoreScope, val info: LauncherActivityInfo, index: Int) :
        ConfigurableShortcut(host, PackageUserKey(info.componentName.packageName, info.user), index, info.label.toString()) {

        override fun startConfig(activity: Activity, requestCode: Int) {
            val sender = (host as AppComponent).saveSystem.getShortcutConfigIntent(info) ?: return
            activity.startIntentSenderForResult(sender, requestCode, null, 0, 0, 0)
        }

        override fun loadIcon(): Drawable? = info.getIcon(0)
    }

    /** An activity answering [Intent.ACTION_CREATE_SHORTCUT] (before Android 8), of the launcher's own user. */
    class AppItem(host: CoreScope, val info: ActivityInfo, private val pm: PackageManager, index: Int) :
        ConfigurableShortcut(host, PackageUserKey(info.packageName, Process.myUserHandle()), index, info.loadLabel(pm).toString()) {

        override fun startConfig(activity: Activity, requestCode: Int) {
            activity.startActivityForResult(
                Intent(Intent.ACTION_CREATE_SHORTCUT).setComponent(ComponentName(info.packageName, info.name)),
                requestCode
            )
        }

        override fun loadIcon(): Drawable? = info.loadIcon(pm)
    }
}

/*
 * Pairs an activity's ComponentName with an optional UserHandle so one value can identify a
 * launchable app per user. The secondary constructors build that pair from plain strings, a
 * PackageUserKey, a LauncherActivityInfo or a stored AppEntity.
 */
package dralalio.launcher.util

import android.content.ComponentName
import android.content.pm.LauncherActivityInfo
import android.os.UserHandle
import dralalio.launcher.core.CoreScope
import unnamed.AppEntity

/**
 * A unique key for identifying a component.
 */
class AppComponentKey(
    val component: ComponentName,
    private val handle: UserHandle?
) {
    constructor(packageName: String, className: String, handle: UserHandle?) : this(
        ComponentName(packageName, className), handle
    )

    constructor(key: PackageUserKey, className: String) : this(
        ComponentName(key.packageName, className), key.user
    )

    constructor(info: LauncherActivityInfo) : this(
        info.componentName, info.user
    )

    /**
     * The user is looked up from the entity's stored serial through the scope's user manager, so
     * this key's user is whatever that lookup returns.
     */
    constructor(scope: CoreScope, entity: AppEntity) : this(
        entity.packageName, entity.className, scope.userManager.getUserHandle(entity.userSerial)
    )

    val className: String
        get() = component.className

    val packageName: String
        get() = component.packageName

    val componentName: ComponentName
        get() = component

    /**
     * Drops the class name and keeps package and user.
     */
    fun toComponentSpec(): PackageUserKey = PackageUserKey(packageName, handle)

    val user: UserHandle?
        get() = handle

    /**
     * Keys match only when both component and user match; a null user equals only another null
     * user, so one activity under two profiles gives two distinct keys.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AppComponentKey) return false
        return component == other.component &&
                handle == other.handle
    }

    override fun hashCode(): Int {
        var result = component.hashCode()
        // A null user contributes 0, which keeps the hash consistent with equals.
        result = 31 * result + (handle?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Dgjn3BKzdvo7UFEd(Lgjn3BKzdvo7VVUJbg=$component, OBTv3jW8ffAjfg=$handle)"
    }
}

/** The same key, under the names its callers import. */
typealias ComponentKey = AppComponentKey
typealias ComponentUserKey = AppComponentKey
typealias ActivityComponent = AppComponentKey

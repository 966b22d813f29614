/*
 * Keys an app by package name and user handle, built empty, from a notification, or by resolving a
 * user serial number through the core's user manager, and refillable in place by updateFrom.
 */
package dralalio.launcher.util

import android.os.UserHandle
import android.service.notification.StatusBarNotification
import dralalio.launcher.core.CoreScope
import unnamed.AppDetails

data class PackageUserKey(var packageName: String, var user: UserHandle?) {
    constructor() : this("", null)

    constructor(notification: StatusBarNotification) : this(
        notification.packageName,
        notification.user,
    )

    /**
     * Replaces both fields, which changes equals and hashCode, so mutate only instances not held
     * as map or set keys.
     */
    fun updateFrom(notification: StatusBarNotification) {
        packageName = notification.packageName
        user = notification.user
    }

    constructor(core: CoreScope, packageName: String, userSerialNumber: Long)
        : this(packageName, core.userManager.userForSerialNumber(userSerialNumber))

    constructor(core: CoreScope, details: AppDetails)
        : this(details.packageName, core.userManager.userForSerialNumber(details.userSerialNumber))

    override fun toString(): String =
        "HQbpxxy6dsE8fkY(PQbpxxy6dtoudlE='" + packageName + "', OBTv3jW8ffAjfg=" + user + ")"
}

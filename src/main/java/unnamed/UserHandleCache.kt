package unnamed

import android.content.Context
import android.content.pm.PackageManager
import android.os.Process
import android.os.UserHandle
import android.os.UserManager
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers

/**
 * The device's users (profiles) and their serial numbers, which the database stores in place of
 * [UserHandle]s. A user's serial number never changes, so both directions are cached.
 */
class UserHandleCache(
    private val userManager: UserManager,
    private val packageManager: PackageManager
) {

    private val serials = HashMap<UserHandle, Long>()
    private val users = HashMap<Long, UserHandle?>()

    /** The user this process runs as. */
    val primaryUser: UserHandle = Process.myUserHandle()

    /** The profiles of the device's current user, the primary one first. */
    val userHandles: List<UserHandle>
        get() = userManager.userProfiles

    /** The cache also answers which profiles are paused. */
    val userSettings: UserHandleCache
        get() = this

    /** Where database reads of the callers run. */
    val ioContext: CoroutineContext = Dispatchers.IO

    fun userSerial(user: UserHandle): Long = synchronized(serials) {
        serials.getOrPut(user) { userManager.getSerialNumberForUser(user) }
    }

    fun userForSerial(serial: Long): UserHandle? = synchronized(users) {
        users.getOrPut(serial) { userManager.getUserForSerialNumber(serial) }
    }

    fun isPrimaryUser(user: UserHandle): Boolean = user == primaryUser

    /** [label] with the profile's badge text added for a work profile. */
    fun userLabel(label: CharSequence, user: UserHandle): String =
        packageManager.getUserBadgedLabel(label, user).toString()

    // Names callers use for the members above
    fun serialOf(user: UserHandle) = userSerial(user)
    fun serialNumberFor(user: UserHandle) = userSerial(user)
    fun getUserId(user: UserHandle) = userSerial(user)
    fun getTimestamp(user: UserHandle) = userSerial(user)
    fun userForSerialNumber(serial: Long) = userForSerial(serial)
    fun getUserHandle(serial: Long) = userForSerial(serial)
    val userHandle: UserHandle get() = primaryUser
    // the launcher's own user, whose media sessions it follows
    val userKey: UserHandle get() = primaryUser
    fun userHandle() = primaryUser
    val userId: UserHandle get() = primaryUser
    fun currentTime() = userSerial(primaryUser)
    // an app row's flag 0x400: its user's profile is paused (quiet mode)
    fun isAllowed(user: UserHandle) = userManager.isQuietModeEnabled(user)
    // settings, widgets
    fun myUserSerial() = userSerial(primaryUser)
    fun createLabel(label: CharSequence, user: UserHandle) = userLabel(label, user)
    // the user manager answers quiet mode; an app row's user column holds the serial
    val database: UserManager get() = userManager
    fun suggestedIds(user: UserHandle) = userSerial(user)
    val user: UserHandle get() = primaryUser
    val defaultUser: UserHandle get() = primaryUser
    val userProfiles: List<UserHandle> get() = userHandles

    companion object {
        fun create(context: Context) = UserHandleCache(
            context.getSystemService(Context.USER_SERVICE) as UserManager,
            context.packageManager
        )
    }
}

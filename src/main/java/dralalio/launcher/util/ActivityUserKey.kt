/*
 * Identifies one launcher activity for one user by pairing its component name with a numeric user
 * id, and acts as a value key whose equals and hashCode both use these two parts. Every
 * constructor ends in the one taking the component and id directly. The LauncherActivityInfo
 * constructor turns the activity's user handle into an id through the cache.
 */
package dralalio.launcher.util

import android.content.ComponentName
import android.content.pm.LauncherActivityInfo
import unnamed.UserHandleCache

class ActivityUserKey {
  private val componentName: ComponentName
  private val userId: Long
  constructor(packageName: String, activity: String, userId: Long)
      : this(ComponentName(packageName, activity), userId)
  constructor(cache: UserHandleCache, info: LauncherActivityInfo)
      : this(info.componentName, cache.getUserId(info.user))
  constructor(componentName: ComponentName, userId: Long) {
    this.componentName = componentName
    this.userId = userId
  }
  val packageName: String get() = componentName.packageName
  /**
   * Keeps only the package and user, so keys for different activities of one package and user give
   * TimedKeys built from equal values.
   */
  fun toTimedKey(): TimedKey {
    return TimedKey(packageName, userId)
  }
  override fun equals(other: Any?): Boolean {
    if (this === other) {
      return true
    }
    if (other !is ActivityUserKey) {
      return false
    }
    if (componentName != other.componentName) {
      return false
    }
    return if (userId != other.userId) {
      false
    } else true
  }
  override fun hashCode(): Int {
    var result = componentName.hashCode()
    result = 31 * result + userId.hashCode()
    return result
  }
  override fun toString(): String {
    return ("Dgjn3BKzdvo7UFEd(Lgjn3BKzdvo7VVUJbg=" + componentName + ", OBTv3jW8ffAjfg=" + userId + ")")
  }
}

package unnamed

import androidx.room.Entity

/**
 * A row of the Shortcut table, field by field in its column order: id (kind), package_name (title),
 * class_name (subtitle), user (expiryTime), shortcut_id (token), launch_intents (summary), categories
 * (detail), label (text), original_label (hint), normalized_label (footer), flags (level), icon
 * (payload), icon_color (flags), original_icon (signature), original_icon_color (count), time_stamp
 * (createdAt), type (capacity), fallback_app_id (index), app_id (order), usage (position), icon_res
 * (icon), long_label (url) and rank (gravity).
 */
@Entity(tableName = "Shortcut")
class ShortcutEntity(
    var kind: Int = 0,
    val title: String,
    val subtitle: String?,
    val expiryTime: Long,
    val token: String,
    var summary: String,
    val detail: String,
    var text: String,
    var hint: String? = null,
    var footer: String,
    var level: Int,
    var payload: ByteArray? = null,
    var flags: Int,
    var signature: ByteArray? = null,
    var count: Int = 0,
    val createdAt: Long,
    val capacity: Int,
    var index: Int,
    var order: Int,
    var position: Int = 0,
    val icon: String?,
    val url: String? = null,
    var gravity: Int = 0,
) {
    /** The label shown, the custom one when set. */
    val label: String
        get() = text

    /** The label the user gave the shortcut, when one was given (flag 0x80). */
    val customLabel: String?
        get() = if (level and 0x80 == 0x80) text else null

    /** For a Sesame shortcut (type 2): the kind of its action, kept in shortcut_id ("open" launches the app). */
    val action: String
        get() = token
}

typealias ResourceRecord = ShortcutEntity

package unnamed

/**
 * The columns of an App row that the lists show: read once at start, or taken from a fresh [AppEntity].
 */
class AppDetails(
    val id: Int,
    val packageName: String,
    val className: String,
    val user: Long,
    val flags: Int,
    val iconColor: Int,
    val label: String,
    val normalizedLabel: String,
    val usage: Int,
    val rank: Int,
    val categories: Long
) {
    constructor(entity: AppEntity) : this(
        entity.id,
        entity.packageName,
        entity.className,
        entity.user,
        entity.flags,
        entity.iconColor,
        entity.label,
        entity.normalizedLabel,
        entity.usage,
        entity.rank,
        entity.categories
    )

    /** The app's slot in the save system: its id. */
    val slotId: Int
        get() = id

    val userSerialNumber: Long
        get() = user
}

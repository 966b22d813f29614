package unnamed

/**
 * The install state of one App row: package_name (packageName), class_name (label), user (startTime),
 * flags (count), version_code (sizeBytes), last_updated_date (lastUsed) and install_date (endTime).
 */
class InstalledApp(
    val packageName: String,
    val label: String,
    val startTime: Long,
    val count: Int,
    val sizeBytes: Long,
    val lastUsed: Long,
    val endTime: Long
) {
    val flags: Int
        get() = count
}

typealias UsageRecord = InstalledApp

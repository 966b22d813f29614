package unnamed

class UsageRecord(
    val packageName: String,
    val label: String,
    val startTime: Long,
    val count: Int,
    val sizeBytes: Long,
    val lastUsed: Long,
    val endTime: Long
)

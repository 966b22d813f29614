package unnamed

/**
 * A stored record named by branch (its key), commit hash, version name and time, as a
 * [PurchaseParams] row shows itself.
 */
interface BuildInfo {
    val commitHash: String
    val buildType: String
    val buildTime: Long

    fun getVersionName(): String

    fun getBranch(): String

    fun isWritable(): Boolean

    object Formatter {
        /** The key, commit hash, version name and time of [info], in one line. */
        fun describe(info: BuildInfo): String =
            info.getBranch() + " " + info.commitHash + " " + info.getVersionName() + " " + info.buildTime
    }
}

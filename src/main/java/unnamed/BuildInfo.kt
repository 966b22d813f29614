package unnamed

/**
 * A stored purchase as [PurchaseParams] describes it: the purchase token ([commitHash]), the order id
 * ([getVersionName]), the product ([getBranch]), the purchase time ([buildTime]) and whether it carries a
 * token of the backend ([isWritable]).
 */
interface BuildInfo {
    val commitHash: String
    val buildType: String
    val buildTime: Long

    fun getVersionName(): String

    fun getBranch(): String

    fun isWritable(): Boolean

    object Formatter {
        fun describe(info: BuildInfo): String =
            "${info.getBranch()} order ${info.getVersionName()} at ${info.buildTime}"
    }
}

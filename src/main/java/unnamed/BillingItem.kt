package unnamed

/**
 * A purchase as the store reports it ([BillingItemWrapper]): the order id ([versionName]), the product
 * ([branch]), whether it is acknowledged ([isDebugBuild]), the purchase time ([buildTime]) and the purchase
 * token ([commitHash]).
 */
interface BillingItem {
    val versionName: String
    val branch: String
    val isDebugBuild: Boolean
    val buildTime: Long
    val commitHash: String

    val buildType: String
        get() = "$branch order $versionName at $buildTime"
}

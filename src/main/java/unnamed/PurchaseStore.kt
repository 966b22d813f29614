package unnamed

// How the purchase model reads and writes the Purchase table through its DAO ([PurchaseRepository]) and
// its rows ([PurchaseParams]). Columns as PurchaseParams holds them: sku = branch, purchase_token =
// commitHash, purchase_time = buildTime, order_id = versionName, jwt = uri, flags = flags.

/** A stored purchase: a row of the Purchase table. */
typealias OwnedPurchase = PurchaseParams

val PurchaseParams.sku: String
    get() = getBranch()

/** The purchase token, the row's key. */
val PurchaseParams.index: String
    get() = commitHash

/** The backend's token for the purchase (the jwt column); null when there is none. */
val PurchaseParams.token: String?
    get() = uri.ifEmpty { null }

fun PurchaseParams.purchaseTime(): Long = buildTime

/** Owned at the store (flag 1) and not revoked (flag 16). */
fun PurchaseParams.isActive(): Boolean = isExecutable && !isDirectory

fun PurchaseRepository.getPurchases(): List<PurchaseParams> = all.orEmpty().filterNotNull()

/** Stores [purchases], replacing the rows with the same purchase tokens. */
fun PurchaseRepository.refreshPurchases(purchases: List<OwnedPurchase>) = insertAll(purchases)

fun PurchaseRepository.updatePurchaseFlags(purchaseToken: String, flags: Int) = updateInt(purchaseToken, flags)

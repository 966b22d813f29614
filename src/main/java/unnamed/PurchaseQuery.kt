/*
 * Sorts purchase records into entitled, verified and failed SKU lists. Each record is filtered by
 * its flag bits. A signed record's token is parsed as a JWT and verified against keys built from
 * the scope's context and preferences. The three lists come back together in one
 * EntitlementResult.
 */
package unnamed

import dralalio.launcher.core.CoreScope
import dralalio.launcher.util.DIDException
import dralalio.launcher.util.SIException
import dralalio.launcher.util.reportError
import dralalio.launcher.util.verifyJwt
import com.auth0.android.jwt.DecodeException
import com.auth0.android.jwt.JWT

object PurchaseQuery {

    class EntitlementResult(
        val entitledIds: ArrayList<String>,
        val verifiedIds: ArrayList<String>,
        val failedIds: ArrayList<String>
    )

    fun calculateEntitlements(model: PurchaseModel, scope: CoreScope, params: List<PurchaseParams>): EntitlementResult {
        val message = "calculateEntitlements: $params"

        val keys = BillingScope(scope.context, scope.preferences)
        val entitledIds = ArrayList<String>(params.size)
        val verifiedIds = ArrayList<String>(params.size)
        val products = ArrayList<ProductIds>(params.size)
        val failedIds = ArrayList<String>()

        for (p in params) {
            // Bit 1 must be set and bit 0x10 clear: flags 0x3 pass, while 0x11 is skipped.
            if ((p.flags and 1) != 1) continue
            if ((p.flags and 0x10) == 0x10) continue
            // A SKU counts as entitled before its token is checked, so it stays here even if the
            // check fails.
            entitledIds.add(p.sku)

            val containsSign = (p.flags and 2) == 2
            if (!containsSign) {
                continue
            }
            val sign = p.token ?: continue

            try {
                var jwt: JWT? = JWT(sign).also {
                    it.verifyJwt(keys)
                }

                // isExpired is given 3600 seconds of leeway; an expired token is dropped without
                // adding the SKU to failedIds.
                if (jwt?.isExpired(3_600L) == true) {
                    jwt = null
                }

                if (jwt != null) {
                    val sku = p.sku
                    verifiedIds.add(sku)
                    val product = model.findProductIds(sku)
                    if (product == null) {
                        IllegalStateException("Unknown item").reportError()
                        continue
                    }
                    products.add(product)
                }
            } catch (e: Exception) {
                // Every exception adds the SKU to failedIds; only a DIDException goes unreported.
                if (e is DecodeException || e is SIException) {
                    e.reportError()
                } else if (e !is DIDException) {
                    e.reportError()
                }
                failedIds.add(p.sku)
            }
        }

        /**
         * Holds because every verified SKU was first added to entitledIds.
         */
        check(entitledIds.size >= verifiedIds.size)

        return EntitlementResult(entitledIds, verifiedIds, failedIds)
    }
}

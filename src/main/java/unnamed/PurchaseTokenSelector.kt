/*
 * Maps each PurchaseParams to its index string through the delegated property reference.
 */
package unnamed

internal object PurchaseTokenSelector :
    (PurchaseParams) -> String by PurchaseParams::index

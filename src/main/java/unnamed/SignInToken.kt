package unnamed

/**
 * The token the backend issued to this device at sign-in ([dralalio.launcher.backend.model.common.LoginResponse]'s
 * signInToken, which the purchase model keeps as a purchase's token): that of the first stored purchase that is
 * owned, not revoked and verified (flag 2), or null while there is none. The weather API takes it as the bearer
 * token ([ApiSession.authToken]).
 */
fun PurchaseModel.signInToken(): String? =
    state.purchases.firstOrNull { it.isActive() && it.isWritable() }?.token

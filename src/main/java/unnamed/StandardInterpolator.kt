package unnamed

/**
 * The third interpolator of androidx.interpolator beside FastOutSlowIn and LinearOutSlowIn,
 * under the name its callers import.
 */
typealias StandardInterpolator = androidx.interpolator.view.animation.FastOutLinearInInterpolator

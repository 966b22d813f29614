package unnamed

/** androidx MathUtils (clamp), under the name its callers import. */
typealias MathUtils = androidx.core.math.MathUtils

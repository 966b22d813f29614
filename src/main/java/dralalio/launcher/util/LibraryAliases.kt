package dralalio.launcher.util

/** androidx MathUtils (clamp), under the name the widget screens import. */
typealias MathUtil = androidx.core.math.MathUtils

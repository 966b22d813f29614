package dralalio.launcher.util

/** androidx ContextCompat, under the name the shortcut icons import. */
typealias ColorResolver = androidx.core.content.ContextCompat

/** androidx MathUtils (clamp), under the name the widget screens import. */
typealias MathUtil = androidx.core.math.MathUtils

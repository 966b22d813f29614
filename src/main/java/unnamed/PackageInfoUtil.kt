package unnamed

/** androidx PackageInfoCompat, under the name its callers import. */
typealias PackageInfoUtil = androidx.core.content.pm.PackageInfoCompat

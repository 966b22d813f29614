package dralalio.launcher.util

/** The SDK level flags, under the names their callers use. */
typealias Version = VersionChecks
typealias SdkChecks = VersionChecks

package dralalio.launcher.util

/** The SDK level flags, under the name their callers import. */
typealias Version = VersionChecks

package unnamed

import dralalio.launcher.util.TimedKey

// A task's key is a package and the serial number of its user; the tasks read it by these names.

val TimedKey.user: Long
    get() = timestamp

val TimedKey.serial: Long
    get() = timestamp

val TimedKey.time: Long
    get() = timestamp

operator fun TimedKey.component1(): String = key

operator fun TimedKey.component2(): Long = timestamp

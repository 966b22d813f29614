// Stand-in for Fabric Crashlytics (com.crashlytics.sdk.android:crashlytics, not served on Maven Central):
// the kit object the launcher hands to Fabric and the exception log it writes to. Records what it is given.
package com.crashlytics.android

import io.fabric.sdk.android.Kit

class Crashlytics : Kit() {
    companion object {
        private val logged = mutableListOf<Throwable>()

        /** Exceptions handed to [logException], oldest first. */
        @JvmStatic
        val loggedExceptions: List<Throwable>
            get() = synchronized(logged) { logged.toList() }

        @JvmStatic
        fun logException(throwable: Throwable) {
            synchronized(logged) { logged.add(throwable) }
        }
    }
}

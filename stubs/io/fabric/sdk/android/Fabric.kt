// Stand-in for Fabric (io.fabric.sdk.android:fabric, not served on Maven Central): starting kits with a
// context. Records the kits it was started with.
package io.fabric.sdk.android

import android.content.Context

abstract class Kit

object Fabric {
    private val started = mutableListOf<Kit>()

    /** Kits handed to [with], oldest first. */
    @JvmStatic
    val kits: List<Kit>
        get() = synchronized(started) { started.toList() }

    @JvmStatic
    fun with(context: Context, vararg kits: Kit): Fabric {
        synchronized(started) { started.addAll(kits) }
        return this
    }
}

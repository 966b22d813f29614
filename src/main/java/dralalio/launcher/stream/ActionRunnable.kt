/*
 * Wraps a ResultSupplier as a Runnable; running it invokes the supplier and ignores its result.
 */
package dralalio.launcher.stream

import unnamed.ResultSupplier

internal class ActionRunnable(private val action: ResultSupplier<*>) : Runnable {

    override fun run() {
        action()
    }

}

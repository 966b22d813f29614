/*
 * Delivers onConnected later, only if still connected and a callback is set.
 */
package dralalio.launcher.notification

internal class ListenerConnectedTask : Runnable {
    override fun run() {
        if (NotificationListener.isConnected()) NotificationListener.getCallback()?.onConnected()
    }
}

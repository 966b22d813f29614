package dralalio.launcher.core

/**
 * Interface that is used to clear all subscribers, listeners and bindings.
 *
 * Who isn't cleared - potentially is leaked
 */
interface Disposable {
    fun dispose()
}

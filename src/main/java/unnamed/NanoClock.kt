/*
 * A Clock singleton whose time comes from System.nanoTime, a monotonic timer rather than
 * wall-clock time.
 */
package unnamed

internal object NanoClock : Clock() {
    override fun currentNanoTime(): Long {
        return System.nanoTime()
    }
}

/*
 * Abstract holder for one timestamp that subclasses must supply.
 */
package unnamed

abstract class TimeSource {
    abstract val timestamp: Long
}

/*
 * An open subclass of TaskBase that adds no members of its own.
 */
package unnamed

open class AppsChangeTaskBase : TaskBase() {
}

/*
 * Wraps one nullable value and prints it as Empty[value] in toString.
 */
package unnamed

private class EmptyValue(@JvmField val value: Any?) {
    override fun toString(): String {
        return "Empty[$value]"
    }
}

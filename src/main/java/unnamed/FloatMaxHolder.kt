/*
 * Exposes Float.MAX_VALUE, the largest finite float, as a shared constant.
 */
package unnamed

object FloatMaxHolder {
    val value: Float = Float.MAX_VALUE
}

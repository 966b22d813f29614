/*
 * A fun interface, so a lambda can map one string to another.
 */
package unnamed

fun interface StringTransform {
    fun transform(value: String): String
}

/*
 * Both methods throw NullPointerException unconditionally, so neither ever returns normally.
 */
package androidx.lifecycle

class XHrYwpaMuvMlRZ0ZlArNIkdg2fh8 {
    fun CgmUTnvoZcduHbZhJ7LHRScKDG5Ul() {
        throw NullPointerException()
    }

    fun LlJiODZO5UsuilPKJX6sz6rT() {
        throw NullPointerException()
    }
}

/*
 * Holds two private nullable references that start as null, and a method that always throws
 * NullPointerException.
 */
package androidx.lifecycle

class TXtlc0Yo11kRSVm2rMWDqVlJlMTrP {
    private var CgmUTnvoZcduHbZhJ7LHRScKDG5Ul: WVZmI2gZhGDmG3uDN4h8wf.xjLokGA3pyRN8? = null
    private var LlJiODZO5UsuilPKJX6sz6rT: XHrYwpaMuvMlRZ0ZlArNIkdg2fh8? = null

    fun CgmUTnvoZcduHbZhJ7LHRScKDG5Ul() {
        throw NullPointerException()
    }
}

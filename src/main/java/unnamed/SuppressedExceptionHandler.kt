package unnamed

/**
 * Adds suppressed exceptions through [Throwable.addSuppressed].
 */
open class SuppressedExceptionHandler : PlatformSupport() {
    /**
     * Throwable.addSuppressed rejects a throwable that is passed as its own suppressed exception.
     */
    override fun addSuppressed(cause: Throwable, suppressed: Throwable) {
        cause.addSuppressed(suppressed)
    }
}

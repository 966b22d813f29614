/*
 * Unchecked exception thrown by the save-system converters; cause defaults to null.
 */
package dralalio.launcher.savesystem

class EntityException(message: String, cause: Throwable? = null): RuntimeException(message, cause)

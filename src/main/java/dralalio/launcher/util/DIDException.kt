package dralalio.launcher.util

/** Thrown when a token's device id does not match this device's. */
class DIDException : Exception()

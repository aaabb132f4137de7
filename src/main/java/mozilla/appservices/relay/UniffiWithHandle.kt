package mozilla.appservices.relay

/**
 * The marker of a constructor that wraps a handle the native library gave.
 */
object UniffiWithHandle

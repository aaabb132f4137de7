package mozilla.appservices.relay

/**
 * @suppress
 */
class InternalException(message: String): Exception(message)

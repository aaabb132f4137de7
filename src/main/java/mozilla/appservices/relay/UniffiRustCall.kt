package mozilla.appservices.relay

/**
 * Runs a native call with a fresh [UniffiRustCallStatus] and throws what the status reports.
 */
internal fun <U> uniffiRustCall(callback: (UniffiRustCallStatus) -> U): U {
    val status = UniffiRustCallStatus()
    val result = callback(status)
    when (status.code.toInt()) {
        0 -> return result
        1 -> throw FfiConverterTypeRelayApiError.lift(status.error_buf)
        2 -> throw InternalException(FfiConverterString.lift(status.error_buf))
        else -> throw InternalException("Unknown call status: ${status.code}")
    }
}

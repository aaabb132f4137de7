package mozilla.appservices.relay

/**
 * What a Relay call can fail with.
 */
sealed class RelayApiException: Exception() {
    /**
     * The server could not be reached or did not answer.
     */
    class Network(val reason: String) : RelayApiException() {
        override val message get() = "reason=$reason"
    }

    /**
     * The server answered with an error status.
     */
    class Api(val status: UShort, val code: String, val detail: String) : RelayApiException() {
        override val message get() = "status=$status, code=$code, detail=$detail"
    }

    /**
     * Anything else, such as an answer that could not be understood.
     */
    class Other(val reason: String) : RelayApiException() {
        override val message get() = "reason=$reason"
    }
}

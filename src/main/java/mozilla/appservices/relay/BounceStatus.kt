package mozilla.appservices.relay

/**
 * Whether mail to the account is paused after bounces, and the kind of bounce.
 */
data class BounceStatus(
    var paused: Boolean,
    var bounceType: String,
)

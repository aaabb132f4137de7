package mozilla.appservices.relay

/**
 * Every constructor property is a var and feeds the generated equals, hashCode, copy and toString.
 * Changing any field, even a counter, alters the hash, so a profile mutated while held in a
 * hash-based set or map can no longer be found there. Dates and nextEmailTry are kept as raw
 * strings. A null in the nullable fields means no value was given.
 */
data class RelayProfile(
    /**
     * The user's internal id
     */
    var id: Long,

    /**
     * Indicates whether the user would like to store their relay alias
     */
    var serverStorage: Boolean,

    /**
     * Indicates whether the user would like to store their phone log
     */
    var storePhoneLog: Boolean,

    /**
     * The user subdomain used for their relay aliases
     */
     var subdomain: String?,

    /**
     * The user's premium subscription status
     */
    var hasPremium: Boolean,

    /**
     * Indicates whether the user has a phone plan
     */
    var hasPhone: Boolean,

    /**
     * Indicates whether the user has a VPN subscription
     */
    var hasVpn: Boolean,

    /**
     * Indicates whether the user has the bundle
     */

    var hasMegabundle: Boolean,

    /**
     * Onboarding state for the premium onboarding experience
     */
    var onboardingState: Long,

    /**
     * Onboarding state for the free onboarding experience
     */
    var onboardingFreeState: Long,

    /**
     * The date the user registered for a phone plan
     */
    var datePhoneRegistered: String?,

    /**
     * The date the user subscribed to a relay premium plan
     */
    var dateSubscribed: String?,

    /**
     * The url to the user's avatar
     */
    var avatar: String?,

    /**
     * The time when an email is next able to be sent via relay
     */
    var nextEmailTry: String,

    /**
     * The bounce status of the account
     */
    var bounceStatus: BounceStatus,

    /**
     * The api token used to authenticate all requests to the Relay servers
     */
    var apiToken: String,

    /**
     * Number of emails blocked for this user
     */
    var emailsBlocked: Long,

    /**
     * Indicates how many relay emails have been forwarded in the past
     */
    var emailsForwarded: Long,

    /**
     * Indicates how many emails have been replied to using relay
     */
    var emailsReplied: Long,

    /**
     * Number of level one trackers blocked
     */
    var levelOneTrackersBlocked: Long,

    /**
     * If true remove level one trackers else keep
     */
    var removeLevelOneEmailTrackers: Boolean?,

    /**
     * Total relay masks of a user
     */
    var totalMasks: Long,

    /**
     * Indicates whether the user has reached their predetermined mask limit
     */
    var atMaskLimit: Boolean,

    /**
     * Indicates if metrics is enabled for the user
     */
    var metricsEnabled: Boolean,
    ){
    /**
     * Kept empty so extension functions can be declared on RelayProfile.Companion, which needs the
     * companion to exist.
     */
    companion object {}
}

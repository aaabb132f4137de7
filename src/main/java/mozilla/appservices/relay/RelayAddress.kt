package mozilla.appservices.relay

/**
 * A mask: an address that forwards to the account's email. Fields are in
 * [FfiConverterTypeRelayAddress]'s order; dates are kept as raw strings.
 */
data class RelayAddress(
    var maskType: String,
    var enabled: Boolean,
    var description: String,
    var generatedFor: String,
    var blockListEmails: Boolean,
    var usedOn: String?,
    var id: Long,
    var address: String,
    var domain: Long,
    var fullAddress: String,
    var createdAt: String,
    var lastModifiedAt: String,
    var lastUsedAt: String?,
    var numForwarded: Long,
    var numBlocked: Long,
    var numLevelOneTrackersBlocked: Long,
    var numReplied: Long,
    var numSpam: Long,
)

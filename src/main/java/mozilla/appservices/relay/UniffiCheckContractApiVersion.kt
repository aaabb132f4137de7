package mozilla.appservices.relay

/**
 * Fails unless the loaded library speaks the contract version these bindings were written for.
 */
internal fun uniffiCheckContractApiVersion(lib: IntegrityCheckingUniffiLib) {
    val bindingsContractVersion = 29
    val scaffoldingContractVersion = lib.ffi_relay_uniffi_contract_version()
    if (bindingsContractVersion != scaffoldingContractVersion) {
        throw RuntimeException("UniFFI contract version mismatch: try cleaning and rebuilding your project")
    }
}

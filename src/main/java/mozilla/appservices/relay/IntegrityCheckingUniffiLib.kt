/*
 * Binds the external functions below to the library found for "relay", then checks the API
 * contract version. Each checksum function returns an Int for one constructor or method.
 */
package mozilla.appservices.relay

import com.sun.jna.Native

/**
 * @suppress
 */
public object IntegrityCheckingUniffiLib {
    init {
        // Registration comes first so the external functions are bound before this object is
        // passed to the version check.
        Native.register(IntegrityCheckingUniffiLib::class.java, findLibraryName(componentName = "relay"))
        uniffiCheckContractApiVersion(this)
    }

    external fun ffi_relay_uniffi_contract_version(
    ): Int

    external fun uniffi_relay_checksum_method_relayclient_accept_terms(
    ): Int

    external fun uniffi_relay_checksum_method_relayclient_create_address(
    ): Int

    external fun uniffi_relay_checksum_method_relayclient_fetch_addresses(
    ): Int

    external fun uniffi_relay_checksum_method_relayclient_fetch_profile(
    ): Int

    external fun uniffi_relay_checksum_method_relayremotesettingsclient_should_show_relay(
    ): Int

    external fun uniffi_relay_checksum_constructor_relayclient_new(
    ): Int

    external fun uniffi_relay_checksum_constructor_relayremotesettingsclient_new(
    ): Int
}

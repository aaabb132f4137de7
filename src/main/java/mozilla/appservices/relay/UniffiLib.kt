/*
 * Binds the relay native library's exported functions to Kotlin through JNA direct mapping, and
 * holds the cleaner that both client classes register their free calls with. Each function here
 * takes a UniffiRustCallStatus last, which callers create and check through uniffiRustCall.
 * Objects cross as Long handles, while strings and records cross as RustBuffer values that callers
 * lower before a call or lift after it.
 */
package mozilla.appservices.relay

import com.sun.jna.Native

/**
 * The native functions of the relay library.
 */
internal object UniffiLib {
    /**
     * [IntegrityCheckingUniffiLib] loads first, so its version check runs before any call here.
     */
    init {
        // A bare reference is enough to run that object's initializer.
        IntegrityCheckingUniffiLib
        // Direct mapping binds each external function below, by its name, to the library named by
        // findLibraryName.
        Native.register(UniffiLib::class.java, findLibraryName(componentName = "relay"))
    }

    /**
     * Shared by the handle constructors of RelayClient and RelayRemoteSettingsClient.
     */
    val CLEANER = UniffiCleaner.create()

    external fun ffi_relay_rustbuffer_alloc(size: Long, status: UniffiRustCallStatus): RustBuffer.ByValue

    external fun ffi_relay_rustbuffer_free(buf: RustBuffer.ByValue, status: UniffiRustCallStatus)

    external fun uniffi_relay_fn_constructor_relayclient_new(
        serverUrl: RustBuffer.ByValue, authToken: RustBuffer.ByValue, status: UniffiRustCallStatus,
    ): Long

    external fun uniffi_relay_fn_clone_relayclient(handle: Long, status: UniffiRustCallStatus): Long

    external fun uniffi_relay_fn_free_relayclient(handle: Long, status: UniffiRustCallStatus)

    external fun uniffi_relay_fn_method_relayclient_accept_terms(handle: Long, status: UniffiRustCallStatus)

    external fun uniffi_relay_fn_method_relayclient_create_address(
        handle: Long,
        description: RustBuffer.ByValue,
        generatedFor: RustBuffer.ByValue,
        usedOn: RustBuffer.ByValue,
        status: UniffiRustCallStatus,
    ): RustBuffer.ByValue

    external fun uniffi_relay_fn_method_relayclient_fetch_addresses(
        handle: Long, status: UniffiRustCallStatus,
    ): RustBuffer.ByValue

    external fun uniffi_relay_fn_method_relayclient_fetch_profile(
        handle: Long, status: UniffiRustCallStatus,
    ): RustBuffer.ByValue

    external fun uniffi_relay_fn_constructor_relayremotesettingsclient_new(
        serverUrl: RustBuffer.ByValue, status: UniffiRustCallStatus,
    ): Long

    external fun uniffi_relay_fn_clone_relayremotesettingsclient(handle: Long, status: UniffiRustCallStatus): Long

    external fun uniffi_relay_fn_free_relayremotesettingsclient(handle: Long, status: UniffiRustCallStatus)

    /**
     * The answer comes back as a raw byte, which the caller passes to FfiConverterBoolean.lift.
     */
    external fun uniffi_relay_fn_method_relayremotesettingsclient_should_show_relay(
        handle: Long, siteDomain: RustBuffer.ByValue, status: UniffiRustCallStatus,
    ): Byte
}

package mozilla.appservices.relay

import java.util.concurrent.atomic.AtomicBoolean

/**
 * A client of the Relay server at `serverUrl`, acting for the account of `authToken`.
 * Close it, or let the garbage collector do so, to free its native object.
 */
open class RelayClient : AutoCloseable {
    protected val handle: Long
    protected val cleanable: UniffiCleaner.Cleanable?
    private val wasDestroyed = AtomicBoolean(false)

    /**
     * Takes ownership of a handle that the native library gave.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(withHandle: UniffiWithHandle, handle: Long) {
        this.handle = handle
        // The task captures the handle only, so this object can still become unreachable.
        this.cleanable = UniffiLib.CLEANER.register(this) {
            uniffiRustCall { UniffiLib.uniffi_relay_fn_free_relayclient(handle, it) }
        }
    }

    /**
     * For a caller's own subclass: no native object stands behind it.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(noHandle: NoHandle) {
        this.handle = 0
        this.cleanable = null
    }

    @Throws(RelayApiException::class)
    constructor(serverUrl: String, authToken: String?) : this(UniffiWithHandle, uniffiRustCall {
        UniffiLib.uniffi_relay_fn_constructor_relayclient_new(
            FfiConverterString.lower(serverUrl), FfiConverterOptionalString.lower(authToken), it,
        )
    })

    /**
     * Frees the native object once; any later call throws [IllegalStateException].
     */
    override fun close() {
        if (wasDestroyed.compareAndSet(false, true)) {
            cleanable?.clean()
        }
    }

    private fun <R> callWithHandle(block: (Long, UniffiRustCallStatus) -> R): R {
        check(!wasDestroyed.get()) { "RelayClient has already been closed" }
        return uniffiRustCall { block(handle, it) }
    }

    /**
     * A second handle to the same native object, which its receiver frees on its own.
     */
    fun uniffiCloneHandle(): Long = callWithHandle(UniffiLib::uniffi_relay_fn_clone_relayclient)

    /**
     * Accepts the terms for the account, which creates it on the server.
     */
    @Throws(RelayApiException::class)
    open fun acceptTerms() = callWithHandle(UniffiLib::uniffi_relay_fn_method_relayclient_accept_terms)

    /**
     * Creates a new mask.
     */
    @Throws(RelayApiException::class)
    open fun createAddress(description: String, generatedFor: String, usedOn: String): RelayAddress {
        return FfiConverterTypeRelayAddress.lift(callWithHandle { handle, status ->
            UniffiLib.uniffi_relay_fn_method_relayclient_create_address(
                handle,
                FfiConverterString.lower(description),
                FfiConverterString.lower(generatedFor),
                FfiConverterString.lower(usedOn),
                status,
            )
        })
    }

    /**
     * The account's masks.
     */
    @Throws(RelayApiException::class)
    open fun fetchAddresses(): List<RelayAddress> {
        return FfiConverterSequenceTypeRelayAddress.lift(
            callWithHandle(UniffiLib::uniffi_relay_fn_method_relayclient_fetch_addresses),
        )
    }

    /**
     * The account's profile.
     */
    @Throws(RelayApiException::class)
    open fun fetchProfile(): RelayProfile {
        return FfiConverterTypeRelayProfile.lift(
            callWithHandle(UniffiLib::uniffi_relay_fn_method_relayclient_fetch_profile),
        )
    }
}

package mozilla.appservices.relay

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Reads the remote-settings server at `serverUrl` to decide where Relay is offered.
 * Close it, or let the garbage collector do so, to free its native object.
 */
open class RelayRemoteSettingsClient : AutoCloseable {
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
            uniffiRustCall { UniffiLib.uniffi_relay_fn_free_relayremotesettingsclient(handle, it) }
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
    constructor(serverUrl: String) : this(UniffiWithHandle, uniffiRustCall {
        UniffiLib.uniffi_relay_fn_constructor_relayremotesettingsclient_new(FfiConverterString.lower(serverUrl), it)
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
        check(!wasDestroyed.get()) { "RelayRemoteSettingsClient has already been closed" }
        return uniffiRustCall { block(handle, it) }
    }

    /**
     * A second handle to the same native object, which its receiver frees on its own.
     */
    fun uniffiCloneHandle(): Long = callWithHandle(UniffiLib::uniffi_relay_fn_clone_relayremotesettingsclient)

    /**
     * False when the denylist names `siteDomain`, true otherwise.
     */
    @Throws(RelayApiException::class)
    open fun shouldShowRelay(siteDomain: String): Boolean {
        return FfiConverterBoolean.lift(callWithHandle { handle, status ->
            UniffiLib.uniffi_relay_fn_method_relayremotesettingsclient_should_show_relay(
                handle, FfiConverterString.lower(siteDomain), status,
            )
        })
    }
}

/*
 * Passes a RelayClient across the boundary as a Long handle: lower returns the result of
 * uniffiCloneHandle, lift wraps a handle in a new RelayClient, and buffers store the 8-byte
 * handle.
 */
package mozilla.appservices.relay

import java.nio.ByteBuffer

public object FfiConverterTypeRelayClient: FfiConverter<RelayClient, Long> {
    override fun lower(value: RelayClient): Long {
        return value.uniffiCloneHandle()
    }

    override fun lift(value: Long): RelayClient {
        return RelayClient(UniffiWithHandle, value)
    }

    override fun read(buf: ByteBuffer): RelayClient {
        return lift(buf.getLong())
    }

    override fun allocationSize(value: RelayClient) = 8UL

    override fun write(value: RelayClient, buf: ByteBuffer) {
        buf.putLong(lower(value))
    }
}

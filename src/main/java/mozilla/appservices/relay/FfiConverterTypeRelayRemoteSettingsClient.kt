/*
 * Passes a RelayRemoteSettingsClient across the boundary as a Long handle. In a buffer the handle
 * always takes exactly 8 bytes.
 */
package mozilla.appservices.relay

import java.nio.ByteBuffer

public object FfiConverterTypeRelayRemoteSettingsClient: FfiConverter<RelayRemoteSettingsClient, Long> {
    override fun lower(value: RelayRemoteSettingsClient): Long = value.uniffiCloneHandle()

    override fun lift(value: Long): RelayRemoteSettingsClient {
        // Wraps the raw handle in a new client object through the UniffiWithHandle constructor;
        // read reuses this path.
        return RelayRemoteSettingsClient(UniffiWithHandle, value)
    }

    override fun read(buf: ByteBuffer): RelayRemoteSettingsClient {
        // Handles are always written as 8 bytes.
        return lift(buf.getLong())
    }

    /**
     * Fixed at 8 to match the putLong and getLong calls below.
     */
    override fun allocationSize(value: RelayRemoteSettingsClient) = 8UL

    override fun write(value: RelayRemoteSettingsClient, buf: ByteBuffer) {
        // Handles are always written as 8 bytes.
        buf.putLong(lower(value))
    }
}

/*
 * Encodes a list of RelayAddress values for the native side, handing each element to
 * FfiConverterTypeRelayAddress after the count.
 */
package mozilla.appservices.relay

import java.nio.ByteBuffer

/**
 * A 4-byte count, then each address in turn.
 */
public object FfiConverterSequenceTypeRelayAddress: FfiConverterRustBuffer<List<RelayAddress>> {
    override fun read(buf: ByteBuffer): List<RelayAddress> {
        // List(n) calls the reader n times in index order, so elements come back in the order
        // write put them.
        return List(buf.getInt()) { FfiConverterTypeRelayAddress.read(buf) }
    }

    override fun allocationSize(value: List<RelayAddress>): ULong {
        return 4UL + value.sumOf { FfiConverterTypeRelayAddress.allocationSize(it) }
    }

    override fun write(value: List<RelayAddress>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach { FfiConverterTypeRelayAddress.write(it, buf) }
    }
}

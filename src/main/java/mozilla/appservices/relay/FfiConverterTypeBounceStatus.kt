/*
 * Converts a BounceStatus to and from a byte buffer as the paused boolean followed by the
 * bounceType string, so read and write must keep that field order.
 */
package mozilla.appservices.relay

import java.nio.ByteBuffer

public object FfiConverterTypeBounceStatus: FfiConverterRustBuffer<BounceStatus> {
    override fun read(buf: ByteBuffer): BounceStatus {
        return BounceStatus(
            FfiConverterBoolean.read(buf),
            FfiConverterString.read(buf),
        )
    }

    /**
     * This is an upper bound: the string counts 4 length bytes plus 3 per UTF-16 code unit.
     */
    override fun allocationSize(value: BounceStatus): ULong {
        return (
            FfiConverterBoolean.allocationSize(value.paused) +
            FfiConverterString.allocationSize(value.bounceType)
        )
    }

    override fun write(value: BounceStatus, buf: ByteBuffer) {
            FfiConverterBoolean.write(value.paused, buf)
            FfiConverterString.write(value.bounceType, buf)
    }
}

/*
 * Encodes a nullable Boolean for the native side through the inherited RustBuffer lift and lower,
 * putting a presence byte before FfiConverterBoolean's own byte.
 */
package mozilla.appservices.relay

import java.nio.ByteBuffer

/**
 * A presence byte, 0 or 1, then the boolean when present.
 */
public object FfiConverterOptionalBoolean: FfiConverterRustBuffer<Boolean?> {
    override fun read(buf: ByteBuffer): Boolean? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterBoolean.read(buf)
    }

    override fun allocationSize(value: Boolean?): ULong {
        // So null needs 1 byte and a present value 2.
        return 1UL + (value?.let { FfiConverterBoolean.allocationSize(it) } ?: 0UL)
    }

    override fun write(value: Boolean?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterBoolean.write(value, buf)
        }
    }
}

/*
 * Encodes a nullable String through the inherited RustBuffer lift and lower: a presence byte, then
 * FfiConverterString's encoding when the value is not null.
 */
package mozilla.appservices.relay

import java.nio.ByteBuffer

/**
 * A presence byte, 0 or 1, then the string when present.
 */
public object FfiConverterOptionalString: FfiConverterRustBuffer<String?> {
    override fun read(buf: ByteBuffer): String? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterString.read(buf)
    }

    override fun allocationSize(value: String?): ULong {
        // Null costs 1 byte; a present string adds whatever FfiConverterString.allocationSize
        // gives for it.
        return 1UL + (value?.let { FfiConverterString.allocationSize(it) } ?: 0UL)
    }

    override fun write(value: String?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterString.write(value, buf)
        }
    }
}

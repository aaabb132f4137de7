/*
 * Converts UShort to and from a signed Short with the same 16 bits, using 2 bytes in a buffer.
 */
package mozilla.appservices.relay

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterUShort: FfiConverter<UShort, Short> {
    override fun lift(value: Short): UShort {
        return value.toUShort()
    }

    /**
     * Keeps only the low 16 bits, for example 70000 becomes 4464.
     */
    fun lift(value: Int): UShort {
        return value.toShort().toUShort()
    }

    override fun read(buf: ByteBuffer): UShort {
        return lift(buf.short)
    }

    /**
     * Keeps the bits, so 40000 becomes the Short -25536.
     */
    override fun lower(value: UShort): Short {
        return value.toShort()
    }

    override fun allocationSize(value: UShort) = 2UL

    override fun write(value: UShort, buf: ByteBuffer) {
        buf.putShort(value.toShort())
    }
}

package mozilla.appservices.relay

import java.nio.ByteBuffer

/**
 * Carries a Kotlin value across the native boundary: `lift`/`lower` convert to and from the FFI
 * type, `read`/`write` use the value's encoding inside a buffer.
 */
public interface FfiConverter<KotlinType, FfiType> {
    fun lift(value: FfiType): KotlinType

    fun lower(value: KotlinType): FfiType

    fun read(buf: ByteBuffer): KotlinType

    /**
     * An upper bound of the bytes `write` emits.
     */
    fun allocationSize(value: KotlinType): ULong

    fun write(value: KotlinType, buf: ByteBuffer)
}

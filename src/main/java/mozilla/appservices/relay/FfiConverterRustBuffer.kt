package mozilla.appservices.relay

/**
 * A converter whose FFI type is a [RustBuffer] holding the value's encoding.
 */
public interface FfiConverterRustBuffer<KotlinType>: FfiConverter<KotlinType, RustBuffer.ByValue> {
    /**
     * Reads the value, then frees the buffer, which the caller must not use again.
     */
    override fun lift(value: RustBuffer.ByValue): KotlinType {
        try {
            return read(value.asByteBuffer()!!)
        } finally {
            RustBuffer.free(value)
        }
    }

    override fun lower(value: KotlinType): RustBuffer.ByValue {
        val rbuf = RustBuffer.alloc(allocationSize(value))
        val buf = rbuf.asByteBuffer()!!
        write(value, buf)
        // `allocationSize` is an upper bound; the buffer holds only what was written.
        rbuf.len = buf.position().toLong()
        return rbuf
    }
}

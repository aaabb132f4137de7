package mozilla.appservices.relay

import com.sun.jna.Pointer
import com.sun.jna.Structure
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Bytes owned by the native library: `capacity` bytes at `data`, of which `len` are used.
 */
@Structure.FieldOrder("capacity", "len", "data")
open class RustBuffer : Structure() {
    @JvmField
    var capacity: Long = 0
    @JvmField
    var len: Long = 0
    @JvmField
    var data: Pointer? = null

    class ByValue : RustBuffer(), Structure.ByValue

    /**
     * JNA maps memory in the native byte order; the encoding is big-endian.
     */
    fun asByteBuffer(): ByteBuffer? = data?.getByteBuffer(0, len)?.order(ByteOrder.BIG_ENDIAN)

    companion object {
        internal fun alloc(size: ULong): ByValue = uniffiRustCall {
            UniffiLib.ffi_relay_rustbuffer_alloc(size.toLong(), it)
        }

        internal fun free(buf: ByValue) = uniffiRustCall {
            UniffiLib.ffi_relay_rustbuffer_free(buf, it)
        }
    }
}

package mozilla.appservices.relay

import com.sun.jna.Structure

/**
 * Filled in by every native call: `code` 0 is success, 1 a [RelayApiException] in `error_buf`,
 * 2 an unexpected failure whose message is in `error_buf`.
 */
@Structure.FieldOrder("code", "error_buf")
open class UniffiRustCallStatus : Structure() {
    @JvmField
    var code: Byte = 0
    @JvmField
    var error_buf: RustBuffer.ByValue = RustBuffer.ByValue()
}

/*
 * JNA structure laid out as a length followed by a data pointer; ByValue passes it by value.
 */
package mozilla.appservices.relay

import com.sun.jna.Pointer
import com.sun.jna.Structure

import kotlin.jvm.JvmField

/**
 * @suppress
 */
@Structure.FieldOrder("len", "data")
open class ForeignBytes : Structure() {
    @JvmField
    var len: Int = 0
    @JvmField
    var data: Pointer? = null

    class ByValue : ForeignBytes(), Structure.ByValue
}

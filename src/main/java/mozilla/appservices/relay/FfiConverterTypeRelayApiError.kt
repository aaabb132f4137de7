package mozilla.appservices.relay

import java.nio.ByteBuffer

public object FfiConverterTypeRelayApiError : FfiConverterRustBuffer<RelayApiException> {
    override fun read(buf: ByteBuffer): RelayApiException {
        // The variant tag is a 4-byte int: 1 Network, 2 Api, 3 Other. These values must match
        // `write`. Any other tag throws, because the bytes that follow can't be interpreted.
        return when(buf.getInt()) {
            1 -> RelayApiException.Network(
                FfiConverterString.read(buf),
                )
            // Api fields come in the order `status` (UShort), `code`, `detail`. This order must
            // match `write` and `allocationSize`.
            2 -> RelayApiException.Api(
                FfiConverterUShort.read(buf),
                FfiConverterString.read(buf),
                FfiConverterString.read(buf),
                )
            3 -> RelayApiException.Other(
                FfiConverterString.read(buf),
                )
            else -> throw RuntimeException("invalid error enum value, something is very wrong!!")
        }
    }

    override fun allocationSize(value: RelayApiException): ULong {
        // Example: Network with reason "ab" reserves 4 for the tag + 4 for the length + 2 × 3 = 14
        // bytes.
        return when(value) {
            is RelayApiException.Network -> (
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                4UL
                + FfiConverterString.allocationSize(value.reason)
            )
            is RelayApiException.Api -> (
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                4UL
                + FfiConverterUShort.allocationSize(value.status)
                + FfiConverterString.allocationSize(value.code)
                + FfiConverterString.allocationSize(value.detail)
            )
            is RelayApiException.Other -> (
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                4UL
                + FfiConverterString.allocationSize(value.reason)
            )
        }
    }

    override fun write(value: RelayApiException, buf: ByteBuffer) {
        // Each branch writes its tag before its fields; `read` depends on this to select the
        // variant.
        when(value) {
            is RelayApiException.Network -> {
                buf.putInt(1)
                FfiConverterString.write(value.reason, buf)
                Unit
            }
            is RelayApiException.Api -> {
                buf.putInt(2)
                FfiConverterUShort.write(value.status, buf)
                FfiConverterString.write(value.code, buf)
                FfiConverterString.write(value.detail, buf)
                Unit
            }
            is RelayApiException.Other -> {
                buf.putInt(3)
                FfiConverterString.write(value.reason, buf)
                Unit
            }
        }.let { /* this makes the `when` an expression, which ensures it is exhaustive */ }
    }

}

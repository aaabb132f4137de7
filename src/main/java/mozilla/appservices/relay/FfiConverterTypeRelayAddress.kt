/*
 * Converts a RelayAddress to and from a byte buffer by passing each of its eighteen fields, in one
 * fixed order, to the matching primitive converter. read gives the values positionally to the
 * RelayAddress constructor, so its sequence must match both the constructor's parameters and
 * write's order. allocationSize adds up a size for each field to give the space write needs.
 */
package mozilla.appservices.relay

import java.nio.ByteBuffer

public object FfiConverterTypeRelayAddress: FfiConverterRustBuffer<RelayAddress> {
    override fun read(buf: ByteBuffer): RelayAddress {
        // Arguments are positional, so swapping two reads of the same type, such as two Strings,
        // would still compile but put text into the wrong fields.
        return RelayAddress(
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterLong.read(buf),
        )
    }

    /**
     * Each String adds 4 plus 3 bytes per UTF-16 code unit, so a 10-character address adds 34, and
     * the total can exceed what write actually puts.
     */
    override fun allocationSize(value: RelayAddress): ULong {
        return (
            FfiConverterString.allocationSize(value.maskType) +
            FfiConverterBoolean.allocationSize(value.enabled) +
            FfiConverterString.allocationSize(value.description) +
            FfiConverterString.allocationSize(value.generatedFor) +
            FfiConverterBoolean.allocationSize(value.blockListEmails) +
            FfiConverterOptionalString.allocationSize(value.usedOn) +
            FfiConverterLong.allocationSize(value.id) +
            FfiConverterString.allocationSize(value.address) +
            FfiConverterLong.allocationSize(value.domain) +
            FfiConverterString.allocationSize(value.fullAddress) +
            FfiConverterString.allocationSize(value.createdAt) +
            FfiConverterString.allocationSize(value.lastModifiedAt) +
            FfiConverterOptionalString.allocationSize(value.lastUsedAt) +
            FfiConverterLong.allocationSize(value.numForwarded) +
            FfiConverterLong.allocationSize(value.numBlocked) +
            FfiConverterLong.allocationSize(value.numLevelOneTrackersBlocked) +
            FfiConverterLong.allocationSize(value.numReplied) +
            FfiConverterLong.allocationSize(value.numSpam)
        )
    }

    /**
     * Each call advances buf's position, so this sequence is exactly the layout that read
     * consumes; adding or reordering a field means changing read and allocationSize the same way.
     */
    override fun write(value: RelayAddress, buf: ByteBuffer) {
            FfiConverterString.write(value.maskType, buf)
            FfiConverterBoolean.write(value.enabled, buf)
            FfiConverterString.write(value.description, buf)
            FfiConverterString.write(value.generatedFor, buf)
            FfiConverterBoolean.write(value.blockListEmails, buf)
            FfiConverterOptionalString.write(value.usedOn, buf)
            FfiConverterLong.write(value.id, buf)
            FfiConverterString.write(value.address, buf)
            FfiConverterLong.write(value.domain, buf)
            FfiConverterString.write(value.fullAddress, buf)
            FfiConverterString.write(value.createdAt, buf)
            FfiConverterString.write(value.lastModifiedAt, buf)
            FfiConverterOptionalString.write(value.lastUsedAt, buf)
            FfiConverterLong.write(value.numForwarded, buf)
            FfiConverterLong.write(value.numBlocked, buf)
            FfiConverterLong.write(value.numLevelOneTrackersBlocked, buf)
            FfiConverterLong.write(value.numReplied, buf)
            FfiConverterLong.write(value.numSpam, buf)
    }
}

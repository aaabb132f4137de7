/*
 * Serializes a RelayProfile record to and from a ByteBuffer as a fixed sequence of 24 fields,
 * handing each field to the converter for its type. read, allocationSize and write must list the
 * fields in the same order, because the buffer has no field names or tags: position alone tells
 * the reader which value comes next. The size is the sum of the per-field sizes, so optional and
 * string fields make the total vary with content.
 */
package mozilla.appservices.relay

import java.nio.ByteBuffer

/**
 * Uses the RustBuffer converter base, so a whole RelayProfile travels as one byte buffer rather
 * than as separate arguments.
 */
object FfiConverterTypeRelayProfile: FfiConverterRustBuffer<RelayProfile> {
  /**
   * Each read advances the buffer, so the constructor arguments are evaluated left to right and
   * must follow the RelayProfile constructor's parameter order exactly. Reordering, adding or
   * removing a field here without the same change in write and allocationSize would shift every
   * later value onto the wrong bytes.
   */
  override fun read(buf: ByteBuffer): RelayProfile {
    return RelayProfile(
      FfiConverterLong.read(buf),
      FfiConverterBoolean.read(buf),
      FfiConverterBoolean.read(buf),
      FfiConverterOptionalString.read(buf),
      FfiConverterBoolean.read(buf),
      FfiConverterBoolean.read(buf),
      FfiConverterBoolean.read(buf),
      FfiConverterBoolean.read(buf),
      FfiConverterLong.read(buf),
      FfiConverterLong.read(buf),
      FfiConverterOptionalString.read(buf),
      FfiConverterOptionalString.read(buf),
      FfiConverterOptionalString.read(buf),
      FfiConverterString.read(buf),
      FfiConverterTypeBounceStatus.read(buf),
      FfiConverterString.read(buf),
      FfiConverterLong.read(buf),
      FfiConverterLong.read(buf),
      FfiConverterLong.read(buf),
      FfiConverterLong.read(buf),
      FfiConverterOptionalBoolean.read(buf),
      FfiConverterLong.read(buf),
      FfiConverterBoolean.read(buf),
      FfiConverterBoolean.read(buf),
      )
  }

  /**
   * Callers can use this sum to size the buffer before write. Each term must match what the
   * matching write call actually puts in the buffer, or write can overrun the buffer or leave
   * unused bytes.
   */
  override fun allocationSize(value: RelayProfile): ULong {
    return (
            FfiConverterLong.allocationSize(value.`id`)
            + FfiConverterBoolean.allocationSize(value.`serverStorage`)
            + FfiConverterBoolean.allocationSize(value.`storePhoneLog`)
            + FfiConverterOptionalString.allocationSize(value.`subdomain`)
            + FfiConverterBoolean.allocationSize(value.`hasPremium`)
            + FfiConverterBoolean.allocationSize(value.`hasPhone`)
            + FfiConverterBoolean.allocationSize(value.`hasVpn`)
            + FfiConverterBoolean.allocationSize(value.`hasMegabundle`)
            + FfiConverterLong.allocationSize(value.`onboardingState`)
            + FfiConverterLong.allocationSize(value.`onboardingFreeState`)
            + FfiConverterOptionalString.allocationSize(value.`datePhoneRegistered`)
            + FfiConverterOptionalString.allocationSize(value.`dateSubscribed`)
            + FfiConverterOptionalString.allocationSize(value.`avatar`)
            + FfiConverterString.allocationSize(value.`nextEmailTry`)
            + FfiConverterTypeBounceStatus.allocationSize(value.`bounceStatus`)
            + FfiConverterString.allocationSize(value.`apiToken`)
            + FfiConverterLong.allocationSize(value.`emailsBlocked`)
            + FfiConverterLong.allocationSize(value.`emailsForwarded`)
            + FfiConverterLong.allocationSize(value.`emailsReplied`)
            + FfiConverterLong.allocationSize(value.`levelOneTrackersBlocked`)
            + FfiConverterOptionalBoolean.allocationSize(value.`removeLevelOneEmailTrackers`)
            + FfiConverterLong.allocationSize(value.`totalMasks`)
            + FfiConverterBoolean.allocationSize(value.`atMaskLimit`)
            + FfiConverterBoolean.allocationSize(value.`metricsEnabled`)
    )
  }

  /**
   * Writes fields in the same order that read consumes them; each converter appends its bytes and
   * advances the buffer's position.
   */
  override fun write(value: RelayProfile, buf: ByteBuffer) {
    FfiConverterLong.write(value.`id`, buf)
    FfiConverterBoolean.write(value.`serverStorage`, buf)
    FfiConverterBoolean.write(value.`storePhoneLog`, buf)
    FfiConverterOptionalString.write(value.`subdomain`, buf)
    FfiConverterBoolean.write(value.`hasPremium`, buf)
    FfiConverterBoolean.write(value.`hasPhone`, buf)
    FfiConverterBoolean.write(value.`hasVpn`, buf)
    FfiConverterBoolean.write(value.`hasMegabundle`, buf)
    FfiConverterLong.write(value.`onboardingState`, buf)
    FfiConverterLong.write(value.`onboardingFreeState`, buf)
    FfiConverterOptionalString.write(value.`datePhoneRegistered`, buf)
    FfiConverterOptionalString.write(value.`dateSubscribed`, buf)
    FfiConverterOptionalString.write(value.`avatar`, buf)
    FfiConverterString.write(value.`nextEmailTry`, buf)
    // bounceStatus is nested, so its converter writes its own inner layout at this point in the
    // stream.
    FfiConverterTypeBounceStatus.write(value.`bounceStatus`, buf)
    FfiConverterString.write(value.`apiToken`, buf)
    FfiConverterLong.write(value.`emailsBlocked`, buf)
    FfiConverterLong.write(value.`emailsForwarded`, buf)
    FfiConverterLong.write(value.`emailsReplied`, buf)
    FfiConverterLong.write(value.`levelOneTrackersBlocked`, buf)
    FfiConverterOptionalBoolean.write(value.`removeLevelOneEmailTrackers`, buf)
    FfiConverterLong.write(value.`totalMasks`, buf)
    FfiConverterBoolean.write(value.`atMaskLimit`, buf)
    FfiConverterBoolean.write(value.`metricsEnabled`, buf)
  }
}

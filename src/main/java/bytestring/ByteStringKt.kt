package bytestring

import kotlinx.io.bytestring.ByteString

/**
 * Empty input goes to ByteString() instead of wrapping a zero-length array.
 */
public fun ofBytes(vararg bytes: Byte): ByteString = if (bytes.isEmpty()) ByteString() else ByteString(bytes)

/**
 * Returns the bytes encoded as a hex string.
 */
@ExperimentalStdlibApi
public fun ByteString.toHexString(): String = toByteArray().toHexString()

/**
 * Returns true when the string is empty (length == 0).
 */
public inline val ByteString.isEmpty: Boolean
    get() = size == 0

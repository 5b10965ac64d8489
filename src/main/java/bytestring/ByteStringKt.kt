package bytestring

/**
 * Empty input goes to ByteString.empty() instead of wrapping a zero-length array.
 */
public fun ofBytes(vararg bytes: Byte): ByteString = if (bytes.isEmpty()) ByteString.empty() else ByteString.of(bytes)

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

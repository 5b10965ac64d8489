/*
 * Decodes a ByteString's bytes into text using the given charset.
 */
package bytestring

import kotlinx.io.bytestring.ByteString

import java.nio.charset.Charset

public fun ByteString.decodeString(charset: Charset): String = String(toByteArray(), charset)

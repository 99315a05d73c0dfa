/*
 * Turns text into UTF-8 bytes, falling back to the platform default charset if encoding throws.
 */
package app.measure

import java.io.UnsupportedEncodingException

internal object Utf8Encoder {
    fun encode(text: String): ByteArray {
        return try {
            text.toByteArray(Charsets.UTF_8)
        } catch (ex: UnsupportedEncodingException) {
            text.toByteArray()
        }
    }
}

package codec

/**
 * Concatenates the strings into one byte array, keeping only the low byte of each char.
 * For chars up to U+00FF this matches ISO-8859-1 encoding.
 */
fun concatToBytes(strings: Array<String>): ByteArray {
    // Sized by total char count, so every char must map to exactly one byte; higher chars are
    // truncated, not expanded.
    val buffer = ByteArray(strings.sumBy { it.length })
    var bufferOffset = 0
    strings.forEach {
        it.forEach { char ->
            buffer[bufferOffset] = char.toByte()
            bufferOffset++
        }
    }
    return buffer
}

/*
 * Splits the body at its first '-': hex pairs before it become key bytes, and the base64 after it
 * is decoded with each byte XORed with key[i % key.size]. Whitespace around the text and a missing
 * "XOR-" prefix are accepted; a body with no '-' makes substring throw.
 */
package decoding

import java.util.Base64

/**
 * Reads the encoded payload of a package file line: "XOR-<key in hex>-<base64>", whose bytes,
 * XORed with the key repeated over them, are the UTF-8 JSON of the line.
 */
object PayloadDecoder {
    fun decode(encoded: String): String {
        val body = encoded.trim().removePrefix("XOR-")
        val separator = body.indexOf('-')
        val keyHex = body.substring(0, separator)
        val key = ByteArray(keyHex.length / 2) { keyHex.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
        val data = Base64.getDecoder().decode(body.substring(separator + 1))
        for (i in data.indices) {
            data[i] = (data[i].toInt() xor key[i % key.size].toInt()).toByte()
        }
        return String(data, Charsets.UTF_8)
    }
}

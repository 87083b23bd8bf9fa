/*
 * Converts between UTF-8 text, byte arrays and lower-case hex strings of two digits per byte.
 */
package com.lib.smartlib.tcp.utils

import java.nio.charset.Charset

/** Text, bytes and hex strings. */
object ByteUtils {
    private val charset = Charset.forName("UTF-8")

    fun bytesToHex(bytes: ByteArray): String = bytes.joinToString("") { String.format("%02x", it) }

    /**
     * Reads two digits per byte, and a trailing odd digit is dropped: "7e1" gives the one byte
     * 0x7e.
     */
    fun hexToBytes(hex: String): ByteArray = ByteArray(hex.length / 2) { hex.substring(2 * it, 2 * it + 2).toInt(16).toByte() }

    fun strToHexString(text: String): String = bytesToHex(text.toByteArray(charset))

    fun hexStringToStr(hex: String?): String = if (hex == null) "" else String(hexToBytes(hex), charset)
}

/*
 * Turns a received frame into a TCPMessage by undoing the escapes between markers and reading the
 * 11-byte big-endian header. The rest becomes a hex body. It can also render a message as one line
 * of text, and read a server answer's hex body as JSON into a Response.
 */
package com.lib.smartlib.tcp.utils

import com.lib.smartlib.tcp.message.TCPMessage
import com.lib.smartlib.tcp.protocol.ProtocolConstants
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import org.json.JSONObject

/** Frames back into messages; the server's answers (command 32769) carry {"type":…,"code":…}. */
object MessageParser2 {
    class Response(val type: Int, val code: Int)

    /** The frame's bytes, from its first marker to its last (bytes before the first are skipped). */
    fun parse(frame: ByteArray): TCPMessage {
        /**
         * With no marker, start is -1, so scanning begins at index 0.
         */
        val start = frame.indexOf(ProtocolConstants.MARKER)
        val content = ByteArrayOutputStream()
        var i = start + 1
        while (i < frame.size && frame[i] != ProtocolConstants.MARKER) {
            if (frame[i] == ProtocolConstants.ESCAPE && i + 1 < frame.size) {
                // Escape followed by 0x02 becomes the marker; after any other byte the escape
                // itself is written, so 7D 01 gives 7D.
                content.write(if (frame[i + 1].toInt() == 0x02) ProtocolConstants.MARKER.toInt() else ProtocolConstants.ESCAPE.toInt())
                i += 2
            } else {
                content.write(frame[i].toInt())
                i++
            }
        }
        val bytes = content.toByteArray()
        /**
         * Content too short for a header gives a message with every field null.
         */
        if (bytes.size < ProtocolConstants.HEADER_LENGTH) {
            return TCPMessage(null, null, null, null)
        }
        val buffer = ByteBuffer.wrap(bytes)
        val command = buffer.short.toInt() and 0xFFFF
        val sequence = buffer.long
        val type = buffer.get().toInt()
        return TCPMessage(command, sequence, type, ByteUtils.bytesToHex(bytes.copyOfRange(ProtocolConstants.HEADER_LENGTH, bytes.size)))
    }

    fun parse(message: TCPMessage): String = "cmd=${message.command} seq=${message.sequence} type=${message.type} body=${message.body}"

    fun parseResponse(body: String): Response {
        val json = JSONObject(ByteUtils.hexStringToStr(body))
        // optInt gives 0 for a missing or non-numeric key.
        return Response(json.optInt("type"), json.optInt("code"))
    }
}

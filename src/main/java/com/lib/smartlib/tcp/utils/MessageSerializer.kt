/*
 * Encodes a TCPMessage as a frame: an 11-byte big-endian header (command 2 bytes, sequence 8, type
 * 1), then the hex body as bytes. Each marker or escape byte inside becomes two bytes, and a
 * marker closes each end.
 */
package com.lib.smartlib.tcp.utils

import com.lib.smartlib.tcp.message.TCPMessage
import com.lib.smartlib.tcp.protocol.ProtocolConstants
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

/** A message as a frame (see ProtocolConstants), the marker and escape bytes inside it escaped. */
object MessageSerializer {
    fun serialize(message: TCPMessage): ByteArray {
        // A null field is written as 0, and a null body as an empty body.
        val body = ByteUtils.hexToBytes(message.body ?: "")
        val content = ByteBuffer.allocate(ProtocolConstants.HEADER_LENGTH + body.size)
            .putShort((message.command ?: 0).toShort()).putLong(message.sequence ?: 0L).put((message.type ?: 0).toByte()).put(body).array()
        val out = ByteArrayOutputStream()
        out.write(ProtocolConstants.MARKER.toInt())
        for (b in content) {
            when (b) {
                // A 7E inside the content goes out as 7D 02, and a 7D as 7D 01.
                ProtocolConstants.MARKER -> { out.write(ProtocolConstants.ESCAPE.toInt()); out.write(0x02) }
                ProtocolConstants.ESCAPE -> { out.write(ProtocolConstants.ESCAPE.toInt()); out.write(0x01) }
                else -> out.write(b.toInt())
            }
        }
        out.write(ProtocolConstants.MARKER.toInt())
        return out.toByteArray()
    }
}

package com.lib.smartlib.tcp.protocol

/**
 * The frame: marker, command (2 bytes), sequence (8 bytes), type (1 byte), body, marker (all
 * big-endian). Inside a frame the marker is sent as escape + 0x02 and the escape as escape + 0x01.
 */
object ProtocolConstants {
    const val MARKER: Byte = 0x7E
    const val ESCAPE: Byte = 0x7D
    const val HEADER_LENGTH = 11

    fun frameMarker(): Byte = MARKER

    fun minFrameLength(): Int = HEADER_LENGTH + 2
}

/*
 * Makes a TCPMessage, storing the type's int value, and hands frame encoding to MessageSerializer.
 */
package com.lib.smartlib.tcp.utils

import com.lib.smartlib.tcp.message.MessageType
import com.lib.smartlib.tcp.message.TCPMessage

object MessageBuilder {
    fun build(command: Int, sequence: Long, type: MessageType, body: String): TCPMessage = TCPMessage(command, sequence, type.value, body)

    fun serialize(message: TCPMessage): ByteArray = MessageSerializer.serialize(message)
}

package com.lib.smartlib.tcp.codec

import com.lib.smartlib.tcp.codec.client.MinaClient
import com.lib.smartlib.tcp.message.MessageType
import com.lib.smartlib.tcp.utils.ByteUtils
import com.lib.smartlib.tcp.utils.MessageBuilder

/** One connection of the client: sends text to a group (the message's command) under the client's sequence. */
class MinaConnection(private val client: MinaClient, private val sequence: Long) {
    private var open = true

    fun sendData(targetId: Int, data: String) {
        if (open) {
            client.send(MessageBuilder.build(targetId, sequence, MessageType.APP_MSG, ByteUtils.strToHexString(data)))
        }
    }

    fun disconnect() {
        open = false
    }
}

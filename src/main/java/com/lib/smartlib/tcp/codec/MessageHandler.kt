/*
 * Handles MINA session events for the TCP client. Each received TCPMessage is logged and checked
 * for a positive command and sequence. Its body is then decoded into text and passed to the
 * callback together with the sequence and command. Sent TCPMessages are only logged. The callback
 * is a public field, so whoever creates the handler sets it.
 */
package com.lib.smartlib.tcp.codec

import android.util.Log

import com.lib.smartlib.tcp.callback.TcpCallback
import com.lib.smartlib.tcp.error.ErrorType
import com.lib.smartlib.tcp.exception.BusinessException
import com.lib.smartlib.tcp.message.TCPMessage
import com.lib.smartlib.tcp.utils.ByteUtils
import com.lib.smartlib.tcp.utils.MessageParser2
import com.lib.smartlib.tcp.utils.PayloadDecoder

import org.apache.mina.core.service.IoHandlerAdapter
import org.apache.mina.core.session.IoSession

class MessageHandler : IoHandlerAdapter {
    var callback: TcpCallback? = null

    constructor() : super() {

    }

    /**
     * A null or non-positive command or sequence throws before the callback runs, and the
     * exception leaves messageReceived before super is called. A null body reaches the callback as
     * empty text.
     */
    private fun handleMessage(message: TCPMessage) {
        if (message.command == null || message.command!! <= 0) {
            throw BusinessException(ErrorType.MSG_IDER)
        }
        if (message.sequence == null || message.sequence!! <= 0) {
            throw BusinessException(ErrorType.MSG_DEER)
        }

        val cmd = message.command
        val sequence = message.sequence

        var bodyText = ""
        if (message.body != null) {
            bodyText = PayloadDecoder.decode(message.body!!)
        }
        callback?.onMessageReceived(sequence!!, cmd!!, bodyText)
    }

    override fun messageReceived(session: IoSession?, message: Any?) {
        if (session != null && message != null) {
            if (message is TCPMessage) {
                Log.d("mina", "客户端接收原始消息" + MessageParser2.parse(message as TCPMessage))
                Log.d("mina", "接收消息体" + ByteUtils.hexStringToStr(message.body))
                handleMessage(message)
            }
        }
        super.messageReceived(session, message)
    }

    override fun messageSent(session: IoSession?, message: Any?) {
        if (message is TCPMessage) {
            Log.d("mina", "客户端发送原始消息:" + MessageParser2.parse(message as TCPMessage))
            Log.d("mina", "发送消息体:" + ByteUtils.hexStringToStr(message.body))

        }
        super.messageSent(session, message)
    }
}
